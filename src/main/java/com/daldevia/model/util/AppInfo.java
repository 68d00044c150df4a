package com.daldevia.model.util;

public class AppInfo {
}
