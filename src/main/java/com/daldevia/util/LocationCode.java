/*
 * Builds a static lookup table from place names, written as Unicode escapes, to nine-digit code
 * strings, once, when the class is initialized. Callers read the public map directly with get. A
 * name not in the table yields null, and matching is exact String equality, so a name that differs
 * by any character or by added whitespace misses. The class has no methods; all of its work
 * happens in the static block, which fills the map before any outside code can reach the field.
 */
package com.daldevia.util;

import java.util.HashMap;

/**
 * Has no instance members; everything is reached through the static field.
 */
public class LocationCode {

	/**
	 * Public, static and not final: any code can replace the whole map or put and remove entries,
	 * and later lookups see those changes. HashMap itself has no synchronization, so this class
	 * does nothing to coordinate writes from other threads with reads.
	 */
	public static HashMap<String, String> CHINESE_LOCAL_CODE;
	static {
		// Anonymous HashMap subclass with an instance initializer block, so the puts below run
		// inside that subclass's constructor. Because it is created from a static context, it
		// captures no enclosing instance. The field's declared type stays HashMap, so callers see
		// an ordinary map.
		CHINESE_LOCAL_CODE = new HashMap<String, String>() {
			// HashMap is Serializable and the anonymous subclass inherits that. A fixed UID stops
			// the serialization version id from being computed from the class's shape.
			private static final long serialVersionUID = 1L;
			{
				// Each put maps one escaped name to its code. Codes stay Strings, so they are
				// compared and returned as text with no numeric parsing. Insertion order is not
				// kept, because HashMap iterates in hash order. If a key were put twice, the later
				// value would replace the earlier one. For example, get with this key returns
				// "101010100".
				put("\u5317\u4eac", "101010100");
				// This entry and the two after it follow the previous entry's pattern: 101020100,
				// 101030100 and 101040100 differ from it only in the fifth digit, and all four end
				// in 0100 rather than 0101.
				put("\u4e0a\u6d77", "101020100");
				put("\u5929\u6d25", "101030100");
				put("\u91cd\u5e86", "101040100");
				// These two codes start with 10132 and 10133 and end in 0101, like most of the
				// entries that follow.
				put("\u9999\u6e2f", "101320101");
				put("\u6fb3\u95e8", "101330101");
				// From here on, entries come in runs that share a five-digit prefix; this run uses
				// 10105. Within a run the entries are not in numeric order, which makes no
				// difference to a hash lookup.
				put("\u54c8\u5c14\u6ee8", "101050101");
				put("\u9f50\u9f50\u54c8\u5c14", "101050201");
				put("\u7261\u4e39\u6c5f", "101050301");
				put("\u5927\u5e86", "101050901");
				put("\u4f0a\u6625", "101050801");
				put("\u53cc\u9e2d\u5c71", "101051301");
				put("\u9e64\u5c97", "101051201");
				put("\u9e21\u897f", "101051101");
				put("\u4f73\u6728\u65af", "101050401");
				put("\u4e03\u53f0\u6cb3", "101051002");
				put("\u9ed1\u6cb3", "101050601");
				put("\u7ee5\u5316", "101050501");
				put("\u5927\u5174\u5b89\u5cad", "101050701");
				// Run with prefix 10106. Not every code ends in 01: one in this run ends in 03.
				put("\u957f\u6625", "101060101");
				put("\u5ef6\u5409", "101060301");
				put("\u5409\u6797", "101060201");
				put("\u767d\u5c71", "101060901");
				put("\u767d\u57ce", "101060601");
				put("\u56db\u5e73", "101060401");
				put("\u677e\u539f", "101060801");
				put("\u8fbd\u6e90", "101060701");
				put("\u5927\u5b89", "101060603");
				put("\u901a\u5316", "101060501");
				// Run with prefix 10107; the sixth and seventh digits here range from 01 to 14.
				put("\u6c88\u9633", "101070101");
				put("\u5927\u8fde", "101070201");
				put("\u846b\u82a6\u5c9b", "101071401");
				put("\u76d8\u9526", "101071301");
				put("\u672c\u6eaa", "101070501");
				put("\u629a\u987a", "101070401");
				put("\u94c1\u5cad", "101071101");
				put("\u8fbd\u9633", "101071001");
				put("\u8425\u53e3", "101070801");
				put("\u961c\u65b0", "101070901");
				put("\u671d\u9633", "101071201");
				put("\u9526\u5dde", "101070701");
				put("\u4e39\u4e1c", "101070601");
				put("\u978d\u5c71", "101070301");
				// Run with prefix 10108. One code here ends in 1000 and another in 1001; they are
				// distinct strings, so each key returns its own value.
				put("\u547c\u548c\u6d69\u7279", "101080101");
				put("\u547c\u4f26\u8d1d\u5c14", "101081000");
				put("\u9521\u6797\u6d69\u7279", "101080901");
				put("\u5305\u5934", "101080201");
				put("\u8d64\u5cf0", "101080601");
				put("\u6d77\u62c9\u5c14", "101081001");
				put("\u4e4c\u6d77", "101080301");
				put("\u9102\u5c14\u591a\u65af", "101080701");
				put("\u901a\u8fbd", "101080501");
				// Run with prefix 10109; one code here ends in 02 instead of 01.
				put("\u77f3\u5bb6\u5e84", "101090101");
				put("\u5510\u5c71", "101090501");
				put("\u5f20\u5bb6\u53e3", "101090301");
				put("\u5eca\u574a", "101090601");
				put("\u90a2\u53f0", "101090901");
				put("\u90af\u90f8", "101091001");
				put("\u6ca7\u5dde", "101090701");
				put("\u8861\u6c34", "101090801");
				put("\u627f\u5fb7", "101090402");
				put("\u4fdd\u5b9a", "101090201");
				put("\u79e6\u7687\u5c9b", "101091101");
				// Run with prefix 10118.
				put("\u90d1\u5dde", "101180101");
				put("\u5f00\u5c01", "101180801");
				put("\u6d1b\u9633", "101180901");
				put("\u5e73\u9876\u5c71", "101180501");
				put("\u7126\u4f5c", "101181101");
				put("\u9e64\u58c1", "101181201");
				put("\u65b0\u4e61", "101180301");
				put("\u5b89\u9633", "101180201");
				put("\u6fee\u9633", "101181301");
				put("\u8bb8\u660c", "101180401");
				put("\u6f2f\u6cb3", "101181501");
				put("\u4e09\u95e8\u5ce1", "101181701");
				put("\u5357\u9633", "101180701");
				put("\u5546\u4e18", "101181001");
				put("\u4fe1\u9633", "101180601");
				put("\u5468\u53e3", "101181401");
				put("\u9a7b\u9a6c\u5e97", "101181601");
				// Run with prefix 10112; one code here ends in 10.
				put("\u6d4e\u5357", "101120101");
				put("\u9752\u5c9b", "101120201");
				put("\u6dc4\u535a", "101120301");
				put("\u5a01\u6d77", "101121301");
				put("\u66f2\u961c", "101120710");
				put("\u4e34\u6c82", "101120901");
				put("\u70df\u53f0", "101120501");
				put("\u67a3\u5e84", "101121401");
				put("\u804a\u57ce", "101121701");
				put("\u6d4e\u5b81", "101120701");
				put("\u83cf\u6cfd", "101121001");
				put("\u6cf0\u5b89", "101120801");
				put("\u65e5\u7167", "101121501");
				put("\u4e1c\u8425", "101121201");
				put("\u5fb7\u5dde", "101120401");
				put("\u6ee8\u5dde", "101121101");
				put("\u83b1\u829c", "101121601");
				put("\u6f4d\u574a", "101120601");
				// Run with prefix 10110.
				put("\u592a\u539f", "101100101");
				put("\u9633\u6cc9", "101100301");
				put("\u664b\u57ce", "101100601");
				put("\u664b\u4e2d", "101100401");
				put("\u4e34\u6c7e", "101100701");
				put("\u8fd0\u57ce", "101100801");
				put("\u957f\u6cbb", "101100501");
				put("\u6714\u5dde", "101100901");
				put("\u5ffb\u5dde", "101101001");
				put("\u5927\u540c", "101100201");
				put("\u5415\u6881", "101101101");
				// Run with prefix 10119. Several codes here share the seven digits 1011904 and
				// differ only in their last two, which are 01, 02, 04, 06 and 08.
				put("\u5357\u4eac", "101190101");
				put("\u82cf\u5dde", "101190401");
				put("\u6606\u5c71", "101190404");
				put("\u5357\u901a", "101190501");
				put("\u592a\u4ed3", "101190408");
				put("\u5434\u53bf", "101190406");
				put("\u5f90\u5dde", "101190801");
				put("\u5b9c\u5174", "101190203");
				put("\u9547\u6c5f", "101190301");
				put("\u6dee\u5b89", "101190901");
				put("\u5e38\u719f", "101190402");
				put("\u76d0\u57ce", "101190701");
				put("\u6cf0\u5dde", "101191201");
				put("\u65e0\u9521", "101190201");
				put("\u8fde\u4e91\u6e2f", "101191001");
				put("\u626c\u5dde", "101190601");
				put("\u5e38\u5dde", "101191101");
				put("\u5bbf\u8fc1", "101191301");
				// Run with prefix 10122.
				put("\u5408\u80a5", "101220101");
				put("\u5de2\u6e56", "101221601");
				put("\u868c\u57e0", "101220201");
				put("\u5b89\u5e86", "101220601");
				put("\u516d\u5b89", "101221501");
				put("\u6ec1\u5dde", "101221101");
				put("\u9a6c\u978d\u5c71", "101220501");
				put("\u961c\u9633", "101220801");
				put("\u5ba3\u57ce", "101221401");
				put("\u94dc\u9675", "101221301");
				put("\u6dee\u5317", "101221201");
				put("\u829c\u6e56", "101220301");
				put("\u6beb\u5dde", "101220901");
				put("\u5bbf\u5dde", "101220701");
				put("\u6dee\u5357", "101220401");
				put("\u6c60\u5dde", "101221701");
				// Run with prefix 10111; two codes here end in 00 rather than 01.
				put("\u897f\u5b89", "101110101");
				put("\u97e9\u57ce", "101110510");
				put("\u5b89\u5eb7", "101110701");
				put("\u6c49\u4e2d", "101110801");
				put("\u5b9d\u9e21", "101110901");
				put("\u54b8\u9633", "101110200");
				put("\u6986\u6797", "101110401");
				put("\u6e2d\u5357", "101110501");
				put("\u5546\u6d1b", "101110601");
				put("\u94dc\u5ddd", "101111001");
				put("\u5ef6\u5b89", "101110300");
				// Run with prefix 10117.
				put("\u94f6\u5ddd", "101170101");
				put("\u56fa\u539f", "101170401");
				put("\u4e2d\u536b", "101170501");
				put("\u77f3\u5634\u5c71", "101170201");
				put("\u5434\u5fe0", "101170301");
				// Run with prefix 10116.
				put("\u5170\u5dde", "101160101");
				put("\u767d\u94f6", "101161301");
				put("\u5e86\u9633", "101160401");
				put("\u9152\u6cc9", "101160801");
				put("\u5929\u6c34", "101160901");
				put("\u6b66\u5a01", "101160501");
				put("\u5f20\u6396", "101160701");
				put("\u7518\u5357", "101050204");
				put("\u4e34\u590f", "101161101");
				put("\u5e73\u51c9", "101160301");
				put("\u5b9a\u897f", "101160201");
				put("\u91d1\u660c", "101160601");
				// Run with prefix 10115.
				put("\u897f\u5b81", "101150101");
				put("\u6d77\u5317", "101150801");
				put("\u6d77\u897f", "101150701");
				put("\u9ec4\u5357", "101150301");
				put("\u679c\u6d1b", "101150501");
				put("\u7389\u6811", "101150601");
				put("\u6d77\u4e1c", "101150201");
				put("\u6d77\u5357", "101150401");
				// Run with prefix 10120.
				put("\u6b66\u6c49", "101200101");
				put("\u5b9c\u660c", "101200901");
				put("\u9ec4\u5188", "101200501");
				put("\u6069\u65bd", "101201001");
				put("\u8346\u5dde", "101200801");
				put("\u795e\u519c\u67b6", "101201201");
				put("\u5341\u5830", "101201101");
				put("\u54b8\u5b81", "101200701");
				put("\u8944\u9633", "101200201");
				put("\u5b5d\u611f", "101200401");
				put("\u968f\u5dde", "101201301");
				put("\u9ec4\u77f3", "101200601");
				put("\u8346\u95e8", "101201401");
				put("\u9102\u5dde", "101200301");
				// Run with prefix 10125.
				put("\u957f\u6c99", "101250101");
				put("\u90b5\u9633", "101250901");
				put("\u5e38\u5fb7", "101250601");
				put("\u90f4\u5dde", "101250501");
				put("\u5409\u9996", "101251501");
				put("\u682a\u6d32", "101250301");
				put("\u5a04\u5e95", "101250801");
				put("\u6e58\u6f6d", "101250201");
				put("\u76ca\u9633", "101250701");
				put("\u6c38\u5dde", "101251401");
				put("\u5cb3\u9633", "101251001");
				put("\u8861\u9633", "101250401");
				put("\u6000\u5316", "101251201");
				put("\u97f6\u5c71", "101250202");
				put("\u5f20\u5bb6\u754c", "101251101");
				// Run with prefix 10121.
				put("\u676d\u5dde", "101210101");
				put("\u6e56\u5dde", "101210201");
				put("\u91d1\u534e", "101210901");
				put("\u5b81\u6ce2", "101210401");
				put("\u4e3d\u6c34", "101210801");
				put("\u7ecd\u5174", "101210501");
				put("\u8862\u5dde", "101211001");
				put("\u5609\u5174", "101210301");
				put("\u53f0\u5dde", "101210601");
				put("\u821f\u5c71", "101211101");
				put("\u6e29\u5dde", "101210701");
				// Run with prefix 10124.
				put("\u5357\u660c", "101240101");
				put("\u840d\u4e61", "101240901");
				put("\u4e5d\u6c5f", "101240201");
				put("\u4e0a\u9976", "101240301");
				put("\u629a\u5dde", "101240401");
				put("\u5409\u5b89", "101240601");
				put("\u9e70\u6f6d", "101241101");
				put("\u5b9c\u6625", "101240501");
				put("\u65b0\u4f59", "101241001");
				put("\u666f\u5fb7\u9547", "101240801");
				put("\u8d63\u5dde", "101240701");
				// Run with prefix 10123.
				put("\u798f\u5dde", "101230101");
				put("\u53a6\u95e8", "101230201");
				put("\u9f99\u5ca9", "101230701");
				put("\u5357\u5e73", "101230901");
				put("\u5b81\u5fb7", "101230301");
				put("\u8386\u7530", "101230401");
				put("\u6cc9\u5dde", "101230501");
				put("\u4e09\u660e", "101230801");
				put("\u6f33\u5dde", "101230601");
				// Run with prefix 10126; one code here ends in 08 next to another in the same
				// 1012602 group ending in 01.
				put("\u8d35\u9633", "101260101");
				put("\u5b89\u987a", "101260301");
				put("\u8d64\u6c34", "101260208");
				put("\u9075\u4e49", "101260201");
				put("\u94dc\u4ec1", "101260601");
				put("\u516d\u76d8\u6c34", "101260801");
				put("\u6bd5\u8282", "101260701");
				put("\u51ef\u91cc", "101260501");
				put("\u90fd\u5300", "101260401");
				// Run with prefix 10127.
				put("\u6210\u90fd", "101270101");
				put("\u6cf8\u5dde", "101271001");
				put("\u5185\u6c5f", "101271201");
				put("\u51c9\u5c71", "101271601");
				put("\u963f\u575d", "101271901");
				put("\u5df4\u4e2d", "101270901");
				put("\u5e7f\u5143", "101272101");
				put("\u4e50\u5c71", "101271401");
				put("\u7ef5\u9633", "101270401");
				put("\u5fb7\u9633", "101272001");
				put("\u6500\u679d\u82b1", "101270201");
				put("\u96c5\u5b89", "101271701");
				put("\u5b9c\u5bbe", "101271101");
				put("\u81ea\u8d21", "101270301");
				put("\u7518\u5b5c\u5dde", "101271801");
				put("\u8fbe\u5dde", "101270601");
				put("\u8d44\u9633", "101271301");
				put("\u5e7f\u5b89", "101270801");
				put("\u9042\u5b81", "101270701");
				put("\u7709\u5c71", "101271501");
				put("\u5357\u5145", "101270501");
				// Run with prefix 10128; one code ends in 00, and another ends in 05 beside a
				// sibling ending in 01.
				put("\u5e7f\u5dde", "101280101");
				put("\u6df1\u5733", "101280601");
				put("\u6f6e\u5dde", "101281501");
				put("\u97f6\u5173", "101280201");
				put("\u6e5b\u6c5f", "101281001");
				put("\u60e0\u5dde", "101280301");
				put("\u6e05\u8fdc", "101281301");
				put("\u4e1c\u839e", "101281601");
				put("\u6c5f\u95e8", "101281101");
				put("\u8302\u540d", "101282001");
				put("\u8087\u5e86", "101280901");
				put("\u6c55\u5c3e", "101282101");
				put("\u6cb3\u6e90", "101281201");
				put("\u63ed\u9633", "101281901");
				put("\u6885\u5dde", "101280401");
				put("\u4e2d\u5c71", "101281701");
				put("\u5fb7\u5e86", "101280905");
				put("\u9633\u6c5f", "101281801");
				put("\u4e91\u6d6e", "101281401");
				put("\u73e0\u6d77", "101280701");
				put("\u6c55\u5934", "101280501");
				put("\u4f5b\u5c71", "101280800");
				// Run with prefix 10130.
				put("\u5357\u5b81", "101300101");
				put("\u6842\u6797", "101300501");
				put("\u9633\u6714", "101300510");
				put("\u67f3\u5dde", "101300301");
				put("\u68a7\u5dde", "101300601");
				put("\u7389\u6797", "101300901");
				put("\u6842\u5e73", "101300802");
				put("\u8d3a\u5dde", "101300701");
				put("\u94a6\u5dde", "101301101");
				put("\u8d35\u6e2f", "101300801");
				put("\u9632\u57ce\u6e2f", "101301401");
				put("\u767e\u8272", "101301001");
				put("\u5317\u6d77", "101301301");
				put("\u6cb3\u6c60", "101301201");
				put("\u6765\u5bbe", "101300401");
				put("\u5d07\u5de6", "101300201");
				// Run with prefix 10113.
				put("\u4e4c\u9c81\u6728\u9f50", "101130101");
				put("\u963f\u52d2\u6cf0", "101131401");
				put("\u963f\u514b\u82cf", "101130801");
				put("\u660c\u5409", "101130401");
				put("\u54c8\u5bc6", "101131201");
				put("\u548c\u7530", "101131301");
				put("\u5580\u4ec0", "101130901");
				put("\u514b\u62c9\u739b\u4f9d", "101130201");
				put("\u77f3\u6cb3\u5b50", "101130301");
				put("\u5854\u57ce", "101131101");
				put("\u5e93\u5c14\u52d2", "101130601");
				put("\u5410\u9c81\u756a", "101130501");
				put("\u4f0a\u5b81", "101131001");
				// Run with prefix 10129.
				put("\u6606\u660e", "101290101");
				put("\u4fdd\u5c71", "101290501");
				put("\u695a\u96c4", "101290801");
				put("\u5fb7\u5b8f", "101291501");
				put("\u7ea2\u6cb3", "101290301");
				put("\u4e34\u6ca7", "101291101");
				put("\u6012\u6c5f", "101291201");
				put("\u66f2\u9756", "101290401");
				put("\u601d\u8305", "101290901");
				put("\u6587\u5c71", "101290601");
				put("\u7389\u6eaa", "101290701");
				put("\u662d\u901a", "101291001");
				put("\u4e3d\u6c5f", "101291401");
				put("\u5927\u7406", "101290201");
				// Run with prefix 10131; the last two digits here include 01, 02, 05, 12 and 22.
				put("\u6d77\u53e3", "101310101");
				put("\u4e09\u4e9a", "101310201");
				put("\u510b\u5dde", "101310205");
				put("\u743c\u5c71", "101310102");
				put("\u901a\u4ec0", "101310222");
				put("\u6587\u660c", "101310212");
				// Run with prefix 10114.
				put("\u62c9\u8428", "101140101");
				put("\u963f\u91cc", "101140701");
				put("\u660c\u90fd", "101140501");
				put("\u90a3\u66f2", "101140601");
				put("\u65e5\u5580\u5219", "101140201");
				put("\u5c71\u5357", "101140301");
				put("\u6797\u829d", "101140401");
				// Final entries, with prefix 10134; once these are put, the initializer returns
				// and the map is complete.
				put("\u53f0\u5317", "101340102");
				put("\u9ad8\u96c4", "101340201");
			}
		};
	}

}
