/*
 * Helpers that turn stored temperature settings into bytes to send, parse numeric text, and look
 * up target ranges per type. getSendByte reads temperatures from a ShareInfo and writes a sign
 * byte plus three decimal digit bytes per value into fixed slots of the caller's array, then
 * returns that same array. getTemValue depends only on its arguments and returns a fresh array
 * each call.
 */
package com.telvitor.grill.util;

import android.util.Log;

public class MathUtils {

    /**
     * The array must hold at least 15 bytes, because both branches log indices 0 to 14. Slots not
     * written here (0, 1, 3, 8, 10) keep whatever the caller put there. id 1 selects the current
     * temperatures and any other id selects the boundary values. Example: tem = -123 gives [2]=1,
     * [4]=1, [5]=2, [6]=3. A magnitude of 1000 or more leaves 10 or more in the hundreds slot.
     */
    public static byte[] getSendByte(byte[] targetArray, ShareInfo shareInfo, int id, int typekind) {
        if (targetArray == null) return null;
        // typekind 2 fills two blocks, from the first and second groups of values; any other
        // typekind fills only the first block, from the third group.
        if (typekind == 2) {

            // Math.abs keeps the magnitude for the digits; each sign byte comes from the signed
            // value (1 = negative).
            int tem1 = Math.abs(shareInfo.getTem());
            int tem2 = Math.abs(shareInfo.getTem_boundary());
            int tem21 = Math.abs(shareInfo.getTem2());
            int tem22 = Math.abs(shareInfo.getTem_boundary2());

            if (id == 1) {
                targetArray[2] = (byte) (shareInfo.getTem() < 0 ? 0x01 : 0x00);
                targetArray[4] = (byte) (tem1 / 100);
                targetArray[5] = (byte) ((tem1 % 100) / 10);
                targetArray[6] = (byte) (tem1 % 10);
            } else {
                targetArray[2] = (byte) (shareInfo.getTem_boundary() < 0 ? 0x01 : 0x00);
                targetArray[4] = (byte) (tem2 / 100);
                targetArray[5] = (byte) ((tem2 % 100) / 10);
                targetArray[6] = (byte) (tem2 % 10);
            }
            // Index 7 is zeroed in both branches and closes the first block; index 14 closes the
            // second block, which is written only for typekind 2.
            targetArray[7] = 0x00;
            if (id == 1) {
                targetArray[9] = (byte) (shareInfo.getTem2() < 0 ? 0x01 : 0x00);
                targetArray[11] = (byte) (tem21 / 100);
                targetArray[12] = (byte) ((tem21 % 100) / 10);
                targetArray[13] = (byte) (tem21 % 10);
            } else {
                targetArray[9] = (byte) (shareInfo.getTem_boundary2() < 0 ? 0x01 : 0x00);
                targetArray[11] = (byte) (tem22 / 100);
                targetArray[12] = (byte) ((tem22 % 100) / 10);
                targetArray[13] = (byte) (tem22 % 10);
            }
            targetArray[14] = 0x00;
            // Builds a space-separated decimal dump of the first 15 bytes for the log; bytes print
            // as signed values.
            String sent = "";
            for (int i = 0; i < 15; ++i) {
                sent += " " + targetArray[i];
            }

            Log.e("mathutil", "发送的数据:" + sent);
            return targetArray;
        } else {

            // The same sign-and-digits layout as above, but it reads only the third group's
            // temperature and boundary.
            int tem1 = Math.abs(shareInfo.getTem3());
            int tem2 = Math.abs(shareInfo.getTem_boundary3());

            if (id == 1) {
                targetArray[2] = (byte) (shareInfo.getTem3() < 0 ? 0x01 : 0x00);
                targetArray[4] = (byte) (tem1 / 100);
                targetArray[5] = (byte) ((tem1 % 100) / 10);
                targetArray[6] = (byte) (tem1 % 10);
            } else {
                targetArray[2] = (byte) (shareInfo.getTem_boundary3() < 0 ? 0x01 : 0x00);
                targetArray[4] = (byte) (tem2 / 100);
                targetArray[5] = (byte) ((tem2 % 100) / 10);
                targetArray[6] = (byte) (tem2 % 10);
            }
            targetArray[7] = 0x00;
            String sent = "";
            for (int i = 0; i < 15; ++i) {
                sent += " " + targetArray[i];
            }

            Log.e("mathutil", "发送的数据:" + sent);
            return targetArray;
        }
    }

    /**
     * "-" maps to 0, and anything else is parsed as a decimal int, so "-5" gives -5. Text that is
     * not a number makes Integer.valueOf throw NumberFormatException, and a null str throws at
     * equals.
     */
    public static int getIntData(String str) {
        if (str.equals("-")) {
            return 0;
        } else {
            return Integer.valueOf(str);
        }
    }


    /**
     * 获得温度
     *
     * @param type      类型
     * @param id        针脚id
     * @param unit      温度单位
     * @return 0 是最小值 1 是最大值 2 是 id
     */
    public static int[] getTemValue(int type, int id, String unit) {
        // The result layout is {min, max, id}. The default -50..300 °C is the same span as
        // -58..572 °F.
        int[] range = new int[]{-50, 300, id};
        // only the Fahrenheit unit switches to Fahrenheit values
        boolean isC = !unit.equals("℉");
        // The whole array is replaced, so id is written again at index 2.
        if (!isC) {
            range = new int[]{-58, 572, id};
        }

        // Types 1 to 8 narrow min and max. Any other type, or an id with no case, keeps the full
        // default range: type 4 with id 4 in ℃ yields {-50, 300, 4}. Types 5/6 and 7/8 ignore id.
        // Example: type 4, id 2, unit "℉" gives {162, 169, 2}.
        switch (type) {
            case 1:
            case 2:
            case 3:
                // Each ℉ bound is the ℃ bound converted and rounded, for example 75 °C to 167 °F
                // and 79 °C (174.2 °F) to 174.
                switch (id) {
                    case 1:
                        range[0] = isC ? 75 : 167;
                        range[1] = isC ? 79 : 174;
                        break;
                    case 2:
                        range[0] = isC ? 69 : 156;
                        range[1] = isC ? 73 : 163;
                        break;
                    case 3:
                        range[0] = isC ? 61 : 142;
                        range[1] = isC ? 65 : 149;
                        break;
                    case 4:
                        range[0] = isC ? 58 : 136;
                        range[1] = isC ? 62 : 144;
                        break;
                }
                break;
            case 4:
                switch (id) {
                    case 1:
                        range[0] = isC ? 75 : 167;
                        range[1] = isC ? 79 : 174;
                        break;
                    case 2:
                        range[0] = isC ? 72 : 162;
                        range[1] = isC ? 76 : 169;
                        break;
                    case 3:
                        range[0] = isC ? 69 : 156;
                        range[1] = isC ? 73 : 163;
                        break;
                }
                break;
            case 5:
            case 6:
                range[0] = isC ? 72 : 162;
                range[1] = isC ? 76 : 169;
                break;
            case 7:
            case 8:
                range[0] = isC ? 61 : 142;
                range[1] = isC ? 65 : 149;
                break;
        }


        return range;
    }


}
