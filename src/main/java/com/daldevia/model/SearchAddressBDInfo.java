package com.daldevia.model;

public class SearchAddressBDInfo {
}
