package com.sylalio.guitar.data.bean;

/**
 * 视频信息，只作为缓存列表保存
 */
public class VideoInfo {
}
