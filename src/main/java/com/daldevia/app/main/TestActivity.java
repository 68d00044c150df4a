/*
 * Test screen that shows activity_test without a title bar and gives its area selector a default.
 * It also holds a builder for a five-entry menu model list, and a click handler that toasts the
 * menu id of mMainMenu.
 */
package com.daldevia.app.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.usercontrol.MainMenu;
import com.daldevia.usercontrol.MenuItemModel;
import com.daldevia.usercontrol.MyAreaSelect;
import com.daldevia.usercontrol.MyCartEdit;
import com.daldevia.usercontrol.MyCartEditInput;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BaseActivity implements View.OnClickListener {

    private MainMenu mMainMenu;
    private int menuId;

    private List<MenuItemModel> listItem;
    private MyCartEdit myCartEdit;
    private MyCartEditInput myCartEditInput;


    private MyAreaSelect myareaselect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_test);

        myareaselect = (MyAreaSelect) findViewById(R.id.myareaselect);
        myareaselect.SetDefualArea("");

    }

    private void initView() {
    }

    /**
     * The annotation silences the lint check that flags color resource ids passed where a color
     * value is expected, as at the setTextColor calls below.
     */
    @SuppressLint("ResourceAsColor")
    private void getItemInfo() {
        // Builds a fresh list on each call: entries with ids 1 to 5, each given a label, a normal
        // image and a selected image by its index, and all given the same pair of text colors. For
        // example, i = 4 yields id 4 labelled 购物车 with cart1 and cart2.
        listItem = new ArrayList<MenuItemModel>();

        for (int i = 1; i <= 5; i++) {
            MenuItemModel itemModel = new MenuItemModel();

            if (i == 1) {
                itemModel.setText("首页");
                itemModel.setImage(R.drawable.home1);
                itemModel.setSelectedImage(R.drawable.home2);
            }
            if (i == 2) {
                itemModel.setText("收藏");
                itemModel.setImage(R.drawable.guanzhu1);
                itemModel.setSelectedImage(R.drawable.guanzhu2);
            }
            if (i == 3) {
                itemModel.setText("故事");
                itemModel.setImage(R.drawable.eye1);
                itemModel.setSelectedImage(R.drawable.eye2);
            }
            if (i == 4) {
                itemModel.setText("购物车");
                itemModel.setImage(R.drawable.cart1);
                itemModel.setSelectedImage(R.drawable.cart2);
            }
            if (i == 5) {
                itemModel.setText("我");
                itemModel.setImage(R.drawable.people1);
                itemModel.setSelectedImage(R.drawable.people2);
            }

            itemModel.setTextColor(R.color.menutextdefual);
            itemModel.setSelectedTextColor(R.color.menutextselect);
            itemModel.setId(i);

            listItem.add(itemModel);
        }
    }

    @Override
    public void onClick(View v) {

        // The toast converts the id to text with String.valueOf, since makeText given an int would
        // treat it as a string resource id.
        mMainMenu.getMenuId();
        Toast.makeText(TestActivity.this, String.valueOf(mMainMenu.getMenuId()), Toast.LENGTH_SHORT).show();
    }

}
