/*
 * Holds the fixed tables that tie pictogram characters to drawable resources and sort those
 * characters into groups. ALL_PICTOGRAM_RES and ALL_PICTOGRAM_CHARS are parallel arrays paired by
 * index only. The static block walks them once at class initialization to fill CHAR_RES_MAP, keyed
 * by each character's int code. The nine *_TEXTS arrays pick characters from the full list in
 * their own order, and SELECTED_PICTOGRAM_GROUP lines them up by group index. A character taken
 * from any group resolves to a drawable through CHAR_RES_MAP only if it also appears in
 * ALL_PICTOGRAM_CHARS.
 */
package com.calmenex.adiary.domain.conf;

import android.util.SparseArray;

import com.calmenex.adiary.R;

/**
 * 像素表情定义
 * 如果注册了像素表情, 则需要在这里定义相应的关联的映射关系
 */
public class SimpleEmojiDefine {

    /**
     * Entry i is the image for ALL_PICTOGRAM_CHARS[i], whatever the names say. The blocks are
     * contiguous runs: ptg_e001..ptg_e05a is 0x5a = 90 entries at indexes 0–89, the second block
     * is 90–179, the third (e201..e253, 83) is 180–262, the fourth (e301..e34d, 77) is 263–339,
     * the fifth (e401..e44c, 76) is 340–415 and the sixth (e501..e537, 55) is 416–470. Inserting
     * or removing an entry here without the same edit in ALL_PICTOGRAM_CHARS shifts every later
     * pairing, so each character after that point maps to a neighbour's image.
     */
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
            '\ue001', '\ue002', '\ue003', '\ue004', '\ue005', '\ue006', '\ue007', '\ue008', '\ue009', '\ue00a',
            '\ue00b', '\ue00c', '\ue00d', '\ue00e', '\ue00f', '\ue010', '\ue011', '\ue012', '\ue013', '\ue014',
            '\ue015', '\ue016', '\ue017', '\ue018', '\ue019', '\ue01a', '\ue01b', '\ue01c', '\ue01d', '\ue01e',
            '\ue01f', '\ue020', '\ue021', '\ue022', '\ue023', '\ue024', '\ue025', '\ue026', '\ue027', '\ue028',
            '\ue029', '\ue02a', '\ue02b', '\ue02c', '\ue02d', '\ue02e', '\ue02f', '\ue030', '\ue031', '\ue032',
            '\ue033', '\ue034', '\ue035', '\ue036', '\ue037', '\ue038', '\ue039', '\ue03a', '\ue03b', '\ue03c',
            '\ue03d', '\ue03e', '\ue03f', '\ue040', '\ue041', '\ue042', '\ue043', '\ue044', '\ue045', '\ue046',
            '\ue047', '\ue048', '\ue049', '\ue04a', '\ue04b', '\ue04c', '\ue04d', '\ue04e', '\ue04f', '\ue050',
            '\ue051', '\ue052', '\ue053', '\ue054', '\ue055', '\ue056', '\ue057', '\ue058', '\ue059', '\ue05a',
            '\ue101', '\ue102', '\ue103', '\ue104', '\ue105', '\ue106', '\ue107', '\ue108', '\ue109', '\ue10a',
            '\ue10b', '\ue10c', '\ue10d', '\ue10e', '\ue10f', '\ue110', '\ue111', '\ue112', '\ue113', '\ue114',
            '\ue115', '\ue116', '\ue117', '\ue118', '\ue119', '\ue11a', '\ue11b', '\ue11c', '\ue11d', '\ue11e',
            '\ue11f', '\ue120', '\ue121', '\ue122', '\ue123', '\ue124', '\ue125', '\ue126', '\ue127', '\ue128',
            '\ue129', '\ue12a', '\ue12b', '\ue12c', '\ue12d', '\ue12e', '\ue12f', '\ue130', '\ue131', '\ue132',
            '\ue133', '\ue134', '\ue135', '\ue136', '\ue137', '\ue138', '\ue139', '\ue13a', '\ue13b', '\ue13c',
            '\ue13d', '\ue13e', '\ue13f', '\ue140', '\ue141', '\ue142', '\ue143', '\ue144', '\ue145', '\ue146',
            '\ue147', '\ue148', '\ue149', '\ue14a', '\ue14b', '\ue14c', '\ue14d', '\ue14e', '\ue14f', '\ue150',
            '\ue151', '\ue152', '\ue153', '\ue154', '\ue155', '\ue156', '\ue157', '\ue158', '\ue159', '\ue15a',
            '\ue201', '\ue202', '\ue203', '\ue204', '\ue205', '\ue206', '\ue207', '\ue208', '\ue209', '\ue20a',
            '\ue20b', '\ue20c', '\ue20d', '\ue20e', '\ue20f', '\ue210', '\ue211', '\ue212', '\ue213', '\ue214',
            '\ue215', '\ue216', '\ue217', '\ue218', '\ue219', '\ue21a', '\ue21b', '\ue21c', '\ue21d', '\ue21e',
            '\ue21f', '\ue220', '\ue221', '\ue222', '\ue223', '\ue224', '\ue225', '\ue226', '\ue227', '\ue228',
            '\ue229', '\ue22a', '\ue22b', '\ue22c', '\ue22d', '\ue22e', '\ue22f', '\ue230', '\ue231', '\ue232',
            '\ue233', '\ue234', '\ue235', '\ue236', '\ue237', '\ue238', '\ue239', '\ue23a', '\ue23b', '\ue23c',
            '\ue23d', '\ue23e', '\ue23f', '\ue240', '\ue241', '\ue242', '\ue243', '\ue244', '\ue245', '\ue246',
            '\ue247', '\ue248', '\ue249', '\ue24a', '\ue24b', '\ue24c', '\ue24d', '\ue24e', '\ue24f', '\ue250',
            '\ue251', '\ue252', '\ue253', '\ue301', '\ue302', '\ue303', '\ue304', '\ue305', '\ue306', '\ue307',
            '\ue308', '\ue309', '\ue30a', '\ue30b', '\ue30c', '\ue30d', '\ue30e', '\ue30f', '\ue310', '\ue311',
            '\ue312', '\ue313', '\ue314', '\ue315', '\ue316', '\ue317', '\ue318', '\ue319', '\ue31a', '\ue31b',
            '\ue31c', '\ue31d', '\ue31e', '\ue31f', '\ue320', '\ue321', '\ue322', '\ue323', '\ue324', '\ue325',
            '\ue326', '\ue327', '\ue328', '\ue329', '\ue32a', '\ue32b', '\ue32c', '\ue32d', '\ue32e', '\ue32f',
            '\ue330', '\ue331', '\ue332', '\ue333', '\ue334', '\ue335', '\ue336', '\ue337', '\ue338', '\ue339',
            '\ue33a', '\ue33b', '\ue33c', '\ue33d', '\ue33e', '\ue33f', '\ue340', '\ue341', '\ue342', '\ue343',
            '\ue344', '\ue345', '\ue346', '\ue347', '\ue348', '\ue349', '\ue34a', '\ue34b', '\ue34c', '\ue34d',
            '\ue401', '\ue402', '\ue403', '\ue404', '\ue405', '\ue406', '\ue407', '\ue408', '\ue409', '\ue40a',
            '\ue40b', '\ue40c', '\ue40d', '\ue40e', '\ue40f', '\ue410', '\ue411', '\ue412', '\ue413', '\ue414',
            '\ue415', '\ue416', '\ue417', '\ue418', '\ue419', '\ue41a', '\ue41b', '\ue41c', '\ue41d', '\ue41e',
            '\ue41f', '\ue420', '\ue421', '\ue422', '\ue423', '\ue424', '\ue425', '\ue426', '\ue427', '\ue428',
            '\ue429', '\ue42a', '\ue42b', '\ue42c', '\ue42d', '\ue42e', '\ue42f', '\ue430', '\ue431', '\ue432',
            '\ue433', '\ue434', '\ue435', '\ue436', '\ue437', '\ue438', '\ue439', '\ue43a', '\ue43b', '\ue43c',
            '\ue43d', '\ue43e', '\ue43f', '\ue440', '\ue441', '\ue442', '\ue443', '\ue444', '\ue445', '\ue446',
            '\ue447', '\ue448', '\ue449', '\ue44a', '\ue44b', '\ue44c', '\ue501', '\ue502', '\ue503', '\ue504',
            '\ue505', '\ue506', '\ue507', '\ue508', '\ue509', '\ue50a', '\ue50b', '\ue50c', '\ue50d', '\ue50e',
            '\ue50f', '\ue510', '\ue511', '\ue512', '\ue513', '\ue514', '\ue515', '\ue516', '\ue517', '\ue518',
            '\ue519', '\ue51a', '\ue51b', '\ue51c', '\ue51d', '\ue51e', '\ue51f', '\ue520', '\ue521', '\ue522',
            '\ue523', '\ue524', '\ue525', '\ue526', '\ue527', '\ue528', '\ue529', '\ue52a', '\ue52b', '\ue52c',
            '\ue52d', '\ue52e', '\ue52f', '\ue530', '\ue531', '\ue532', '\ue533', '\ue534', '\ue535', '\ue536',
            '\ue537'
    };

    //按分组预留的字符定义
    public static final char[] FACIAL_EXPRESSION_TEXTS = {
            '\ue415', '\ue056', '\ue057', '\ue414', '\ue405', '\ue106', '\ue418', '\ue417', '\ue40d', '\ue40a',
            '\ue404', '\ue105', '\ue409', '\ue40e', '\ue402', '\ue108', '\ue403', '\ue058', '\ue407', '\ue401',
            '\ue40f', '\ue40b', '\ue406', '\ue413', '\ue411', '\ue412', '\ue410', '\ue107', '\ue059', '\ue416',
            '\ue40c', '\ue408'
    };

    public static final char[] EMOTION_TEXTS = {
            '\ue022', '\ue023', '\ue327', '\ue328', '\ue329', '\ue32a', '\ue32b', '\ue32c', '\ue32d', '\ue021',
            '\ue337', '\ue020', '\ue336', '\ue03e', '\ue326', '\ue32e', '\ue32f', '\ue335', '\ue010', '\ue011',
            '\ue012', '\ue00e', '\ue00d', '\ue00f', '\ue420', '\ue421', '\ue41d', '\ue41e', '\ue41f', '\ue14c',
            '\ue003', '\ue41c', '\ue419', '\ue41b', '\ue41a', '\ue427', '\ue422', '\ue424', '\ue423', '\ue426',
            '\ue536', '\ue201', '\ue115', '\ue330', '\ue331', '\ue13c', '\ue334', '\ue111', '\ue425', '\ue428'
    };

    public static final char[] SEASON_EVENT_TEXTS = {
            '\ue04a', '\ue04b', '\ue049', '\ue048', '\ue04c', '\ue13d', '\ue443', '\ue43e', '\ue44c', '\ue03b',
            '\ue030', '\ue304', '\ue118', '\ue110', '\ue032', '\ue303', '\ue305', '\ue306', '\ue307', '\ue308',
            '\ue447', '\ue444', '\ue119', '\ue112', '\ue34b', '\ue312', '\ue131', '\ue10e', '\ue130', '\ue325',
            '\ue114', '\ue10f', '\ue310', '\ue113', '\ue116', '\ue11d', '\ue311', '\ue142', '\ue317', '\ue132',
            '\ue12d', '\ue51f', '\ue429', '\ue04d', '\ue449', '\ue44a', '\ue146', '\ue44b', '\ue436', '\ue437',
            '\ue438', '\ue439', '\ue43a', '\ue43b', '\ue117', '\ue440', '\ue442', '\ue446', '\ue445', '\ue448',
            '\ue033'
    };

    public static final char[] CHARACTER_TEXTS = {
            '\ue04f', '\ue052', '\ue10b', '\ue053', '\ue050', '\ue109', '\ue051', '\ue52c', '\ue52b', '\ue527',
            '\ue524', '\ue531', '\ue01a', '\ue52a', '\ue52f', '\ue530', '\ue528', '\ue134', '\ue526', '\ue529',
            '\ue52e', '\ue523', '\ue521', '\ue055', '\ue054', '\ue520', '\ue019', '\ue522', '\ue10a', '\ue52d',
            '\ue525', '\ue441', '\ue001', '\ue002', '\ue004', '\ue005', '\ue518', '\ue519', '\ue51a', '\ue253',
            '\ue152', '\ue51b', '\ue515', '\ue516', '\ue517', '\ue51e', '\ue51d', '\ue51c', '\ue04e', '\ue11a',
            '\ue11b', '\ue11c', '\ue10c', '\ue12b', '\ue05a'
    };

    public static final char[] FOOD_TEXTS = {
            '\ue043', '\ue047', '\ue30c', '\ue044', '\ue30b', '\ue338', '\ue045', '\ue046', '\ue33a', '\ue33c',
            '\ue33d', '\ue43f', '\ue342', '\ue33e', '\ue339', '\ue120', '\ue341', '\ue33f', '\ue340', '\ue344',
            '\ue34c', '\ue34d', '\ue343', '\ue33b', '\ue147', '\ue345', '\ue347', '\ue346', '\ue348', '\ue349',
            '\ue34a'
    };

    public static final char[] DAILY_LIFE_TEXTS = {
            '\ue143', '\ue136', '\ue01b', '\ue42e', '\ue159', '\ue42f', '\ue432', '\ue431', '\ue430', '\ue15a',
            '\ue01e', '\ue434', '\ue039', '\ue01f', '\ue435', '\ue202', '\ue01c', '\ue01d', '\ue10d', '\ue208',
            '\ue036', '\ue038', '\ue101', '\ue102', '\ue153', '\ue14d', '\ue154', '\ue155', '\ue156', '\ue157',
            '\ue158', '\ue501', '\ue504', '\ue43d', '\ue037', '\ue505', '\ue506', '\ue509', '\ue50a', '\ue508',
            '\ue124', '\ue433', '\ue121', '\ue122', '\ue123', '\ue03a', '\ue150', '\ue14e', '\ue252', '\ue137',
            '\ue209', '\ue14f', '\ue151', '\ue309', '\ue20a', '\ue507', '\ue138', '\ue139', '\ue13a', '\ue50b',
            '\ue50c', '\ue50d', '\ue50e', '\ue50f', '\ue510', '\ue511', '\ue512', '\ue513', '\ue514'
    };

    public static final char[] TOOLS_TEXTS = {
            '\ue03f', '\ue144', '\ue145', '\ue12f', '\ue148', '\ue301', '\ue313', '\ue12a', '\ue00c', '\ue103',
            '\ue104', '\ue00a', '\ue009', '\ue00b', '\ue11f', '\ue30e', '\ue30f', '\ue13b', '\ue140', '\ue02f',
            '\ue024', '\ue025', '\ue026', '\ue027', '\ue028', '\ue029', '\ue02a', '\ue02b', '\ue02c', '\ue02d',
            '\ue02e'
    };

    public static final char[] HOBBIES_TEXTS = {
            '\ue018', '\ue016', '\ue015', '\ue42a', '\ue014', '\ue013', '\ue42b', '\ue42c', '\ue42d', '\ue017',
            '\ue135', '\ue006', '\ue319', '\ue321', '\ue322', '\ue302', '\ue007', '\ue13e', '\ue31a', '\ue31b',
            '\ue314', '\ue503', '\ue318', '\ue323', '\ue11e', '\ue43c', '\ue034', '\ue035', '\ue31c', '\ue008',
            '\ue128', '\ue14b', '\ue141', '\ue03c', '\ue30a', '\ue126', '\ue127', '\ue129', '\ue316', '\ue041',
            '\ue042', '\ue040', '\ue03d', '\ue324', '\ue125', '\ue502', '\ue320', '\ue31f', '\ue31d', '\ue31e',
            '\ue13f'
    };

    public static final char[] SYMBOLS_TEXTS = {
            '\ue332', '\ue333', '\ue20c', '\ue20d', '\ue20e', '\ue20f', '\ue236', '\ue237', '\ue238', '\ue239',
            '\ue232', '\ue233', '\ue234', '\ue235', '\ue23a', '\ue23b', '\ue23c', '\ue23d', '\ue22e', '\ue22f',
            '\ue230', '\ue231', '\ue21c', '\ue21d', '\ue21e', '\ue21f', '\ue220', '\ue221', '\ue222', '\ue223',
            '\ue224', '\ue225', '\ue210', '\ue23e', '\ue23f', '\ue240', '\ue241', '\ue242', '\ue243', '\ue244',
            '\ue245', '\ue246', '\ue247', '\ue248', '\ue249', '\ue24a', '\ue24b', '\ue532', '\ue533', '\ue534',
            '\ue535', '\ue14a', '\ue149', '\ue133', '\ue24d', '\ue24c', '\ue212', '\ue213', '\ue214', '\ue203',
            '\ue12e', '\ue22a', '\ue22b', '\ue226', '\ue227', '\ue228', '\ue22c', '\ue22d', '\ue229', '\ue215',
            '\ue216', '\ue217', '\ue218', '\ue30d', '\ue315', '\ue207', '\ue031', '\ue12c', '\ue219', '\ue204',
            '\ue205', '\ue206', '\ue21a', '\ue21b', '\ue20b', '\ue250', '\ue251', '\ue211', '\ue24e', '\ue24f',
            '\ue537'
    };

    /**
     * The position in this array is the group index: 0 is FACIAL_EXPRESSION_TEXTS and 8 is
     * SYMBOLS_TEXTS. The nine rows differ in length, so code walking them must use each row's own
     * length. The rows are the same array objects as the named fields, so a write to an element
     * through either reference is seen through both. This declaration must stay below the nine
     * arrays, because Java rejects a static initializer that reads, by simple name, a static field
     * declared later.
     */
    public static final char[][] SELECTED_PICTOGRAM_GROUP = {
            FACIAL_EXPRESSION_TEXTS,
            EMOTION_TEXTS,
            SEASON_EVENT_TEXTS,
            CHARACTER_TEXTS,
            FOOD_TEXTS,
            DAILY_LIFE_TEXTS,
            TOOLS_TEXTS,
            HOBBIES_TEXTS,
            SYMBOLS_TEXTS
    };

    /**
     * Maps character code to drawable id. The initial capacity equals the character count, so the
     * static block's puts fit without regrowing. SparseArray keeps its keys sorted and finds them
     * by binary search. Its get returns null for a code that was never put, such as a group
     * character missing from ALL_PICTOGRAM_CHARS. The map is filled once during class
     * initialization, which the JVM completes before other code can use the class.
     */
    public static final SparseArray<Integer> CHAR_RES_MAP = new SparseArray<>(ALL_PICTOGRAM_CHARS.length);

    static {
        // The loop is bounded by ALL_PICTOGRAM_CHARS.length alone. If ALL_PICTOGRAM_RES is longer,
        // its extra ids are never mapped. If it is shorter, reading index i throws, and class
        // initialization fails with ExceptionInInitializerError, so later uses of the class fail
        // too. Equal lengths are not enough: the two arrays must also line up entry for entry.
        for (int i = 0; i < ALL_PICTOGRAM_CHARS.length; i++) {
            char c = ALL_PICTOGRAM_CHARS[i];
            CHAR_RES_MAP.put((int) c, ALL_PICTOGRAM_RES[i]);
        }
    }
}
