/*
 * Two byte transforms, each the inverse of the other modulo 256: 139*35 is 1 modulo 256 and the
 * constant terms cancel, so applying one after the other returns every byte value unchanged. Both
 * walk indices 0 to n-1 in a switch-driven loop, where stat picks the next step and step picks the
 * next switch case. Each index is read and then written only at that same position, so data and
 * ret may be one array. Both arrays need at least n entries.
 */
package com.obteria.drm;

public class GeneratedUtils {
    // State machine equivalent to: ret[i] = (byte) (data[i] * 35 - 7420) for each i below n.
    public static void change_jni2smooth(byte[] data, long n, byte[] ret) {
        // Only the starting state uses this truncated copy; the bound check compares the long pos
        // against n directly.
        int length = (int) n;
        // The two masks are bitwise complements, so this reduces to the first mask plus one and
        // stat starts at 1506500392 for any n; that value routes to case 7, which restarts the
        // outer loop.
        int stat = (0xe44d4ee6 & length) + 1971195969 - (length | 0x1bb2b119);
        int step = 0;
        restart: while (true) {
            // pos is declared inside the restart loop, so the jump from case 7 begins the scan at
            // index 0.
            long pos = 0L;
            while (true) {
                switch (step) {
                    case 0:
                    case 11:
                        step = 1;
                        continue;
                    case 1:
                        step = 2;
                        continue;
                    case 2:
                        switch (stat) {
                            case 1506500388:
                                step = 3;
                                continue;
                            case 1506500389:
                                step = 4;
                                continue;
                            case 1506500390:
                                step = 5;
                                continue;
                            case 1506500392:
                                step = 7;
                                continue;
                            case 1506500393:
                                step = 8;
                                continue;
                            case 1506500394:
                                step = 9;
                                continue;
                            default:
                                step = 6;
                                continue;
                        }
                    case 3:
                        // Runs after each write: it advances pos and sends control back to the
                        // bound check in case 5.
                        pos += 1L;
                        step = 11;
                        stat = 1506500390;
                        continue;
                    case 4:
                        stat = 1506500391;
                        break;
                    case 5:
                        {
                            // is_done becomes 1 once pos reaches n, which sends stat through cases
                            // 4, 6, 9 and 10 to return; otherwise case 8 writes index pos. With n
                            // at 0, nothing is written.
                            int is_done = (pos < n ? 1 : 0) ^ 1;
                            stat = (is_done == 0 ? 1 : 0) * 1506500393 + is_done * 1506500389;
                            break;
                        }
                    case 6:
                        stat = 1506500394;
                        break;
                    case 7:
                        step = 11;
                        stat = 1506500390;
                        continue restart;
                    case 8:
                        {
                            int index = (int) pos;
                            // Example: data 1 gives 35 - 7420 = -7385, which the byte cast wraps
                            // to 39.
                            ret[index] = (byte) (data[index] * 35 - 7420);
                            stat = 1506500388;
                            break;
                        }
                    case 9:
                        step = 10;
                        continue;
                    case 10:
                        return;
                    default:
                        step = 0;
                        continue;
                }
                // Cases that end in break land here; step 11 passes to case 1 and then to the stat
                // dispatch in case 2.
                step = 11;
            }
        }
    }

    // State machine equivalent to: ret[i] = (byte) (data[i] * 139 + 212) for each i below n.
    public static void change_smooth2jni(byte[] data, long n, byte[] ret) {
        int length = (int) n;
        // The mask terms cancel to a constant, so stat starts at -1414238809 for any n; that value
        // reaches case 5, which sets pos to 0 before the first bound check.
        int stat = (length | 0xabfcfdb7) - ((0x8358f035 | length) & 0x544b9258);
        // pos is declared outside the restart loop, so only case 5 resets it.
        long pos = 0L;
        restart: while (true) {
            int step = 0;
            while (true) {
                switch (step) {
                    case 0:
                    case 10:
                        step = 1;
                        continue;
                    case 1:
                        step = 2;
                        continue;
                    case 2:
                        switch (stat) {
                            case -1414238811:
                                step = 3;
                                continue;
                            case -1414238809:
                                step = 5;
                                continue;
                            case -1414238808:
                                step = 6;
                                continue;
                            case -1414238807:
                                step = 7;
                                continue;
                            case -1414238806:
                                step = 8;
                                continue;
                            case -1414238805:
                                step = 9;
                                continue;
                            default:
                                step = 4;
                                continue;
                        }
                    case 3:
                        {
                            int index = (int) pos;
                            // Example: data 39 gives 39*139 + 212 = 5633, which wraps to 1, the
                            // byte that change_jni2smooth turned into 39.
                            ret[index] = (byte) (data[index] * 139 + 212);
                            stat = -1414238807;
                            break;
                        }
                    case 4:
                        stat = -1414238808;
                        break;
                    case 5:
                        pos = 0L;
                        step = 10;
                        stat = -1414238806;
                        continue;
                    case 6:
                        step = 11;
                        continue;
                    // Follows each write: it advances pos and returns to the bound check in case
                    // 8.
                    case 7:
                        pos += 1L;
                        step = 10;
                        stat = -1414238806;
                        continue;
                    case 8:
                        {
                            int is_done = (pos < n ? 1 : 0) ^ 1;
                            // Below n, stat selects case 3 to write index pos. At n it selects
                            // case 9, then case 4 through the default state, then case 6, which
                            // leads to return.
                            stat = (is_done == 0 ? 1 : 0) * -1414238811 + is_done * -1414238805;
                            break;
                        }
                    case 9:
                        stat = -1414238810;
                        break;
                    case 11:
                        return;
                    default:
                        continue restart;
                }
                step = 10;
            }
        }
    }
}
