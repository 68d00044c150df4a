/*
 * Pairs a status with a payload of type T; because of type erasure, code that rebuilds it from
 * data must be told T.
 */
package com.daldevia.model;

/**
 * 返回信息
 */
public class ResponseInfo<T> {
	private ResponseStatusInfo ResponseStatus; //返回状态实体
	private T Entity; //返回实体

	public T getEntity() {
		return Entity;
	}

	public void setEntity(T entity) {
		Entity = entity;
	}

	public ResponseStatusInfo getResponseStatus() {
		return ResponseStatus;
	}

	public void setResponseStatus(ResponseStatusInfo responseStatus) {
		ResponseStatus = responseStatus;
	}
}
