package com.daldevia.libs;

/**
 * 缓存 (a small key/file cache in the app's cache folder). LoginManager only declares a field of
 * this type and never calls it, so no members are needed here.
 */
public class ACache {
}
