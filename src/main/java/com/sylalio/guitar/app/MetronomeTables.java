package com.sylalio.guitar.app;

/**
 * 节拍器的音符值和每小节拍数，MetronomeFragment 保存的是这两个数组的索引
 */
public class MetronomeTables {
    // 音符值：1分、2分、4分、8分、16分音符
    public static final int[] NOTE_VALUES = new int[]{1, 2, 4, 8, 16};
    // 每小节拍数，索引 i 为 i + 1 拍
    public static final int[] BEAT_COUNTS = new int[]{1, 2, 3, 4, 5, 6, 7, 8};
}
