package com.calmenex.adiary.domain.conf;

import android.util.SparseArray;

import com.calmenex.adiary.R;

/**
 * 像素表情定义
 * 如果注册了像素表情, 则需要在这里定义相应的关联的映射关系
 */
public class SimpleEmojiDefine {

    public static final int[] ALL_PICTOGRAM_RES = {
            //像素表情1
            R.drawable.ptg_e001, R.drawable.ptg_e002, R.drawable.ptg_e003, R.drawable.ptg_e004, R.drawable.ptg_e005,
            R.drawable.ptg_e006, R.drawable.ptg_e007, R.drawable.ptg_e008, R.drawable.ptg_e009, R.drawable.ptg_e00a,
            R.drawable.ptg_e00b, R.drawable.ptg_e00c, R.drawable.ptg_e00d, R.drawable.ptg_e00e, R.drawable.ptg_e00f,
            R.drawable.ptg_e010, R.drawable.ptg_e011, R.drawable.ptg_e012, R.drawable.ptg_e013, R.drawable.ptg_e014,
            R.drawable.ptg_e015, R.drawable.ptg_e016, R.drawable.ptg_e017, R.drawable.ptg_e018, R.drawable.ptg_e019,
            R.drawable.ptg_e01a, R.drawable.ptg_e01b, R.drawable.ptg_e01c, R.drawable.ptg_e01d, R.drawable.ptg_e01e,
            R.drawable.ptg_e01f, R.drawable.ptg_e020, R.drawable.ptg_e021, R.drawable.ptg_e022, R.drawable.ptg_e023,
            R.drawable.ptg_e024, R.drawable.ptg_e025, R.drawable.ptg_e026, R.drawable.ptg_e027, R.drawable.ptg_e028,
            R.drawable.ptg_e029, R.drawable.ptg_e02a, R.drawable.ptg_e02b, R.drawable.ptg_e02c, R.drawable.ptg_e02d,
            R.drawable.ptg_e02e, R.drawable.ptg_e02f, R.drawable.ptg_e030, R.drawable.ptg_e031, R.drawable.ptg_e032,
            R.drawable.ptg_e033, R.drawable.ptg_e034, R.drawable.ptg_e035, R.drawable.ptg_e036, R.drawable.ptg_e037,
            R.drawable.ptg_e038, R.drawable.ptg_e039, R.drawable.ptg_e03a, R.drawable.ptg_e03b, R.drawable.ptg_e03c,
            R.drawable.ptg_e03d, R.drawable.ptg_e03e, R.drawable.ptg_e03f, R.drawable.ptg_e040, R.drawable.ptg_e041,
            R.drawable.ptg_e042, R.drawable.ptg_e043, R.drawable.ptg_e044, R.drawable.ptg_e045, R.drawable.ptg_e046,
            R.drawable.ptg_e047, R.drawable.ptg_e048, R.drawable.ptg_e049, R.drawable.ptg_e04a, R.drawable.ptg_e04b,
            R.drawable.ptg_e04c, R.drawable.ptg_e04d, R.drawable.ptg_e04e, R.drawable.ptg_e04f, R.drawable.ptg_e050,
            R.drawable.ptg_e051, R.drawable.ptg_e052, R.drawable.ptg_e053, R.drawable.ptg_e054, R.drawable.ptg_e055,
            R.drawable.ptg_e056, R.drawable.ptg_e057, R.drawable.ptg_e058, R.drawable.ptg_e059, R.drawable.ptg_e05a,

            //像素表情2
            R.drawable.ptg_e101, R.drawable.ptg_e102, R.drawable.ptg_e103, R.drawable.ptg_e104, R.drawable.ptg_e105,
            R.drawable.ptg_e106, R.drawable.ptg_e107, R.drawable.ptg_e108, R.drawable.ptg_e109, R.drawable.ptg_e10a,
            R.drawable.ptg_e10b, R.drawable.ptg_e10c, R.drawable.ptg_e10d, R.drawable.ptg_e10e, R.drawable.ptg_e10f,
            R.drawable.ptg_e110, R.drawable.ptg_e111, R.drawable.ptg_e112, R.drawable.ptg_e113, R.drawable.ptg_e114,
            R.drawable.ptg_e115, R.drawable.ptg_e116, R.drawable.ptg_e117, R.drawable.ptg_e118, R.drawable.ptg_e119,
            R.drawable.ptg_e11a, R.drawable.ptg_e11b, R.drawable.ptg_e11c, R.drawable.ptg_e11d, R.drawable.ptg_e11e,
            R.drawable.ptg_e11f, R.drawable.ptg_e120, R.drawable.ptg_e121, R.drawable.ptg_e122, R.drawable.ptg_e123,
            R.drawable.ptg_e124, R.drawable.ptg_e125, R.drawable.ptg_e126, R.drawable.ptg_e127, R.drawable.ptg_e128,
            R.drawable.ptg_e129, R.drawable.ptg_e12a, R.drawable.ptg_e12b, R.drawable.ptg_e12c, R.drawable.ptg_e12d,
            R.drawable.ptg_e12e, R.drawable.ptg_e12f, R.drawable.ptg_e130, R.drawable.ptg_e131, R.drawable.ptg_e132,
            R.drawable.ptg_e133, R.drawable.ptg_e134, R.drawable.ptg_e135, R.drawable.ptg_e136, R.drawable.ptg_e137,
            R.drawable.ptg_e138, R.drawable.ptg_e139, R.drawable.ptg_e13a, R.drawable.ptg_e13b, R.drawable.ptg_e13c,
            R.drawable.ptg_e13d, R.drawable.ptg_e13e, R.drawable.ptg_e13f, R.drawable.ptg_e140, R.drawable.ptg_e141,
            R.drawable.ptg_e142, R.drawable.ptg_e143, R.drawable.ptg_e144, R.drawable.ptg_e145, R.drawable.ptg_e146,
            R.drawable.ptg_e147, R.drawable.ptg_e148, R.drawable.ptg_e149, R.drawable.ptg_e14a, R.drawable.ptg_e14b,
            R.drawable.ptg_e14c, R.drawable.ptg_e14d, R.drawable.ptg_e14e, R.drawable.ptg_e14f, R.drawable.ptg_e150,
            R.drawable.ptg_e151, R.drawable.ptg_e152, R.drawable.ptg_e153, R.drawable.ptg_e154, R.drawable.ptg_e155,
            R.drawable.ptg_e156, R.drawable.ptg_e157, R.drawable.ptg_e158, R.drawable.ptg_e159, R.drawable.ptg_e15a,

            //像素表情3
            R.drawable.ptg_e201, R.drawable.ptg_e202, R.drawable.ptg_e203, R.drawable.ptg_e204, R.drawable.ptg_e205,
            R.drawable.ptg_e206, R.drawable.ptg_e207, R.drawable.ptg_e208, R.drawable.ptg_e209, R.drawable.ptg_e20a,
            R.drawable.ptg_e20b, R.drawable.ptg_e20c, R.drawable.ptg_e20d, R.drawable.ptg_e20e, R.drawable.ptg_e20f,
            R.drawable.ptg_e210, R.drawable.ptg_e211, R.drawable.ptg_e212, R.drawable.ptg_e213, R.drawable.ptg_e214,
            R.drawable.ptg_e215, R.drawable.ptg_e216, R.drawable.ptg_e217, R.drawable.ptg_e218, R.drawable.ptg_e219,
            R.drawable.ptg_e21a, R.drawable.ptg_e21b, R.drawable.ptg_e21c, R.drawable.ptg_e21d, R.drawable.ptg_e21e,
            R.drawable.ptg_e21f, R.drawable.ptg_e220, R.drawable.ptg_e221, R.drawable.ptg_e222, R.drawable.ptg_e223,
            R.drawable.ptg_e224, R.drawable.ptg_e225, R.drawable.ptg_e226, R.drawable.ptg_e227, R.drawable.ptg_e228,
            R.drawable.ptg_e229, R.drawable.ptg_e22a, R.drawable.ptg_e22b, R.drawable.ptg_e22c, R.drawable.ptg_e22d,
            R.drawable.ptg_e22e, R.drawable.ptg_e22f, R.drawable.ptg_e230, R.drawable.ptg_e231, R.drawable.ptg_e232,
            R.drawable.ptg_e233, R.drawable.ptg_e234, R.drawable.ptg_e235, R.drawable.ptg_e236, R.drawable.ptg_e237,
            R.drawable.ptg_e238, R.drawable.ptg_e239, R.drawable.ptg_e23a, R.drawable.ptg_e23b, R.drawable.ptg_e23c,
            R.drawable.ptg_e23d, R.drawable.ptg_e23e, R.drawable.ptg_e23f, R.drawable.ptg_e240, R.drawable.ptg_e241,
            R.drawable.ptg_e242, R.drawable.ptg_e243, R.drawable.ptg_e244, R.drawable.ptg_e245, R.drawable.ptg_e246,
            R.drawable.ptg_e247, R.drawable.ptg_e248, R.drawable.ptg_e249, R.drawable.ptg_e24a, R.drawable.ptg_e24b,
            R.drawable.ptg_e24c, R.drawable.ptg_e24d, R.drawable.ptg_e24e, R.drawable.ptg_e24f, R.drawable.ptg_e250,
            R.drawable.ptg_e251, R.drawable.ptg_e252, R.drawable.ptg_e253,

            //像素表情4
            R.drawable.ptg_e301, R.drawable.ptg_e302, R.drawable.ptg_e303, R.drawable.ptg_e304, R.drawable.ptg_e305,
            R.drawable.ptg_e306, R.drawable.ptg_e307, R.drawable.ptg_e308, R.drawable.ptg_e309, R.drawable.ptg_e30a,
            R.drawable.ptg_e30b, R.drawable.ptg_e30c, R.drawable.ptg_e30d, R.drawable.ptg_e30e, R.drawable.ptg_e30f,
            R.drawable.ptg_e310, R.drawable.ptg_e311, R.drawable.ptg_e312, R.drawable.ptg_e313, R.drawable.ptg_e314,
            R.drawable.ptg_e315, R.drawable.ptg_e316, R.drawable.ptg_e317, R.drawable.ptg_e318, R.drawable.ptg_e319,
            R.drawable.ptg_e31a, R.drawable.ptg_e31b, R.drawable.ptg_e31c, R.drawable.ptg_e31d, R.drawable.ptg_e31e,
            R.drawable.ptg_e31f, R.drawable.ptg_e320, R.drawable.ptg_e321, R.drawable.ptg_e322, R.drawable.ptg_e323,
            R.drawable.ptg_e324, R.drawable.ptg_e325, R.drawable.ptg_e326, R.drawable.ptg_e327, R.drawable.ptg_e328,
            R.drawable.ptg_e329, R.drawable.ptg_e32a, R.drawable.ptg_e32b, R.drawable.ptg_e32c, R.drawable.ptg_e32d,
            R.drawable.ptg_e32e, R.drawable.ptg_e32f, R.drawable.ptg_e330, R.drawable.ptg_e331, R.drawable.ptg_e332,
            R.drawable.ptg_e333, R.drawable.ptg_e334, R.drawable.ptg_e335, R.drawable.ptg_e336, R.drawable.ptg_e337,
            R.drawable.ptg_e338, R.drawable.ptg_e339, R.drawable.ptg_e33a, R.drawable.ptg_e33b, R.drawable.ptg_e33c,
            R.drawable.ptg_e33d, R.drawable.ptg_e33e, R.drawable.ptg_e33f, R.drawable.ptg_e340, R.drawable.ptg_e341,
            R.drawable.ptg_e342, R.drawable.ptg_e343, R.drawable.ptg_e344, R.drawable.ptg_e345, R.drawable.ptg_e346,
            R.drawable.ptg_e347, R.drawable.ptg_e348, R.drawable.ptg_e349, R.drawable.ptg_e34a, R.drawable.ptg_e34b,
            R.drawable.ptg_e34c, R.drawable.ptg_e34d,

            //像素表情5
            R.drawable.ptg_e401, R.drawable.ptg_e402, R.drawable.ptg_e403, R.drawable.ptg_e404, R.drawable.ptg_e405,
            R.drawable.ptg_e406, R.drawable.ptg_e407, R.drawable.ptg_e408, R.drawable.ptg_e409, R.drawable.ptg_e40a,
            R.drawable.ptg_e40b, R.drawable.ptg_e40c, R.drawable.ptg_e40d, R.drawable.ptg_e40e, R.drawable.ptg_e40f,
            R.drawable.ptg_e410, R.drawable.ptg_e411, R.drawable.ptg_e412, R.drawable.ptg_e413, R.drawable.ptg_e414,
            R.drawable.ptg_e415, R.drawable.ptg_e416, R.drawable.ptg_e417, R.drawable.ptg_e418, R.drawable.ptg_e419,
            R.drawable.ptg_e41a, R.drawable.ptg_e41b, R.drawable.ptg_e41c, R.drawable.ptg_e41d, R.drawable.ptg_e41e,
            R.drawable.ptg_e41f, R.drawable.ptg_e420, R.drawable.ptg_e421, R.drawable.ptg_e422, R.drawable.ptg_e423,
            R.drawable.ptg_e424, R.drawable.ptg_e425, R.drawable.ptg_e426, R.drawable.ptg_e427, R.drawable.ptg_e428,
            R.drawable.ptg_e429, R.drawable.ptg_e42a, R.drawable.ptg_e42b, R.drawable.ptg_e42c, R.drawable.ptg_e42d,
            R.drawable.ptg_e42e, R.drawable.ptg_e42f, R.drawable.ptg_e430, R.drawable.ptg_e431, R.drawable.ptg_e432,
            R.drawable.ptg_e433, R.drawable.ptg_e434, R.drawable.ptg_e435, R.drawable.ptg_e436, R.drawable.ptg_e437,
            R.drawable.ptg_e438, R.drawable.ptg_e439, R.drawable.ptg_e43a, R.drawable.ptg_e43b, R.drawable.ptg_e43c,
            R.drawable.ptg_e43d, R.drawable.ptg_e43e, R.drawable.ptg_e43f, R.drawable.ptg_e440, R.drawable.ptg_e441,
            R.drawable.ptg_e442, R.drawable.ptg_e443, R.drawable.ptg_e444, R.drawable.ptg_e445, R.drawable.ptg_e446,
            R.drawable.ptg_e447, R.drawable.ptg_e448, R.drawable.ptg_e449, R.drawable.ptg_e44a, R.drawable.ptg_e44b,
            R.drawable.ptg_e44c,

            //像素表情6
            R.drawable.ptg_e501, R.drawable.ptg_e502, R.drawable.ptg_e503, R.drawable.ptg_e504, R.drawable.ptg_e505,
            R.drawable.ptg_e506, R.drawable.ptg_e507, R.drawable.ptg_e508, R.drawable.ptg_e509, R.drawable.ptg_e50a,
            R.drawable.ptg_e50b, R.drawable.ptg_e50c, R.drawable.ptg_e50d, R.drawable.ptg_e50e, R.drawable.ptg_e50f,
            R.drawable.ptg_e510, R.drawable.ptg_e511, R.drawable.ptg_e512, R.drawable.ptg_e513, R.drawable.ptg_e514,
            R.drawable.ptg_e515, R.drawable.ptg_e516, R.drawable.ptg_e517, R.drawable.ptg_e518, R.drawable.ptg_e519,
            R.drawable.ptg_e51a, R.drawable.ptg_e51b, R.drawable.ptg_e51c, R.drawable.ptg_e51d, R.drawable.ptg_e51e,
            R.drawable.ptg_e51f, R.drawable.ptg_e520, R.drawable.ptg_e521, R.drawable.ptg_e522, R.drawable.ptg_e523,
            R.drawable.ptg_e524, R.drawable.ptg_e525, R.drawable.ptg_e526, R.drawable.ptg_e527, R.drawable.ptg_e528,
            R.drawable.ptg_e529, R.drawable.ptg_e52a, R.drawable.ptg_e52b, R.drawable.ptg_e52c, R.drawable.ptg_e52d,
            R.drawable.ptg_e52e, R.drawable.ptg_e52f, R.drawable.ptg_e530, R.drawable.ptg_e531, R.drawable.ptg_e532,
            R.drawable.ptg_e533, R.drawable.ptg_e534, R.drawable.ptg_e535, R.drawable.ptg_e536, R.drawable.ptg_e537,
    };

    /**
     * 所有字符编码数组大小和所有的图片所有列表必须相等
     */
    public static final char[] ALL_PICTOGRAM_CHARS = {
    };

    //按分组预留的字符定义
    public static final char[] FACIAL_EXPRESSION_TEXTS = {
    };

    public static final char[] EMOTION_TEXTS = {
    };

    public static final char[] SEASON_EVENT_TEXTS = {
    };

    public static final char[] CHARACTER_TXETS = {
    };

    public static final char[] FOOD_TEXTS = {
    };

    public static final char[] DAILY_LIFE_TEXTS = {
    };

    public static final char[] TOOLS_TEXTS = {
    };

    public static final char[] HOBBIES_TEXTS = {
    };

    public static final char[] SYMBOLS_TEXTS = {
    };

    public static final char[][] SELECTED_PICTOGRAM_GROUP = {
            FACIAL_EXPRESSION_TEXTS,
            EMOTION_TEXTS,
            SEASON_EVENT_TEXTS,
            CHARACTER_TXETS,
            FOOD_TEXTS,
            DAILY_LIFE_TEXTS,
            TOOLS_TEXTS,
            HOBBIES_TEXTS,
            SYMBOLS_TEXTS
    };

    public static final SparseArray<Integer> CHAR_RES_MAP = new SparseArray<>(ALL_PICTOGRAM_CHARS.length);

    static {
        for (int i = 0; i < ALL_PICTOGRAM_CHARS.length; i++) {
            char c = ALL_PICTOGRAM_CHARS[i];
            CHAR_RES_MAP.put((int) c, ALL_PICTOGRAM_RES[i]);
        }
    }
}
