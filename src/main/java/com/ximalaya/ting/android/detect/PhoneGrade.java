/*
 * Rates the device once from its CPU core count and the VM's maximum heap, and keeps the grade in
 * a shared instance.
 */
package com.ximalaya.ting.android.detect;

/**
 * 设备性能分级：按 CPU 核数与虚拟机可用内存，3 高端、2 中端、1 低端。
 */
public class PhoneGrade {
    public static final int GRADE_LOW = 1;
    public static final int GRADE_MIDDLE = 2;
    public static final int GRADE_HIGH = 3;

    private static final PhoneGrade instance = new PhoneGrade();

    private int grade;

    public static PhoneGrade getInstance() {
        return instance;
    }

    public synchronized int getGrade() {
        // 0 means not yet computed; the method is synchronized, so the grade is worked out once.
        if (grade == 0) {
            int cores = Runtime.getRuntime().availableProcessors();
            // Bytes to whole megabytes, truncated: 268,435,456 bytes gives 256.
            long maxMemoryMb = Runtime.getRuntime().maxMemory() / (1024 * 1024);
            // Both limits must hold: 8 cores with 192 MB gives middle, and 4 cores with 64 MB
            // gives low.
            if (cores >= 8 && maxMemoryMb >= 256) {
                grade = GRADE_HIGH;
            } else if (cores >= 4 && maxMemoryMb >= 128) {
                grade = GRADE_MIDDLE;
            } else {
                grade = GRADE_LOW;
            }
        }
        return grade;
    }
}
