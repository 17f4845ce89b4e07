/*
 * Holds a fixed item table, one row of stats per item id, plus a list of name and description
 * strings where item id n owns entries 2n and 2n+1. Typed getters each read one column. For a
 * negative id they return a sentinel (-1, 0 or null), and getStats gathers most columns into one
 * array. buildDescription turns a row into a multi-line tooltip string whose coloured runs are
 * opened by 0xRRGGBB tags and closed by ^. It reads the player's level from PlayerStats and
 * per-slot attribute data from HeroBag, and describeItem is a level-1 shortcut into it. The stats
 * rows and the text list are matched by id, so a row added to one needs a matching pair in the
 * other.
 */
package unnamed;

/**
 * Only static members, and the shown code only ever reads the stats rows, so item data does not
 * change at runtime.
 */
public final class ItemData {

    /**
     * Per-item columns: 0 type, 1 max life, 2 max mana, 3 attack, 4 defense, 5 critical, 6 luck,
     * 9 colour group, 10 price, 11-13 requirements, 14 slot, 15 set id, 16 duration, 17 cooldown,
     * 18 life restore, 19 mana restore, 20 effect type.
     */
    private static short[][] stats = {
        { 2, 0, 0, 9, 0, 0, 0, 0, 0, 0, 300, 1, 0, 0, 0, 0, 0, 0, 0, 0, 68 },
        { 2, 100, 0, 0, 3, 0, 0, 0, 0, 0, 300, 1, 0, 0, 1, 7, 0, 0, 0, 0, -1 },
        { 2, 0, 30, 0, 0, 0, 0, 0, 0, 0, 300, 1, 0, 0, 2, 33, 0, 0, 0, 0, -1 },
        { 2, 0, 0, 0, 0, 0, 10, 0, 0, 0, 300, 1, 0, 0, 3, 12, 0, 0, 0, 0, -1 },
        { 2, 0, 15, 0, 0, 5, 0, 0, 0, 0, 300, 1, 0, 0, 3, 14, 0, 0, 0, 0, -1 },
        { 2, 0, 0, 18, 5, 0, 5, 0, 0, 0, 800, 10, 0, 0, 0, 19, 0, 0, 0, 0, 2 },
        { 2, 0, 0, 15, 0, 5, 10, 0, 0, 0, 800, 10, 0, 0, 0, 2, 0, 0, 0, 0, 19 },
        { 2, 180, 0, 0, 17, 0, 0, 0, 0, 0, 800, 10, 0, 0, 1, 6, 0, 0, 0, 0, -1 },
        { 2, 255, 0, 0, 10, 0, 0, 0, 0, 0, 800, 10, 0, 0, 1, 7, 0, 0, 0, 0, -1 },
        { 2, 80, 0, 0, 0, 0, 30, 0, 0, 0, 800, 10, 0, 0, 3, 13, 0, 0, 0, 0, -1 },
        { 2, 0, 40, 0, 0, 15, 0, 0, 0, 0, 800, 10, 0, 0, 3, 15, 0, 0, 0, 0, -1 },
        { 2, 0, 50, 30, 0, 0, 0, 0, 0, 0, 800, 10, 0, 0, 2, 34, 0, 0, 0, 0, -1 },
        { 2, 0, 45, 0, 9, 0, 0, 0, 0, 0, 800, 10, 0, 0, 2, 33, 0, 0, 0, 0, -1 },
        { 2, 0, 100, 38, 25, 0, 0, 0, 0, 0, 2000, 20, 0, 0, 0, 1, 0, 0, 0, 0, 19 },
        { 2, 0, 0, 15, 0, 40, 0, 0, 0, 0, 2000, 20, 0, 0, 0, 3, 0, 0, 0, 0, 68 },
        { 2, 0, 0, 39, 0, 0, 70, 0, 0, 0, 3000, 20, 0, 0, 0, 1, 0, 0, 0, 0, 67 },
        { 2, 245, 0, 0, 55, 0, 0, 0, 0, 0, 3000, 20, 0, 0, 1, 10, 0, 0, 0, 0, -1 },
        { 2, 380, 0, 0, 35, 0, 0, 0, 0, 0, 3000, 20, 0, 0, 1, 9, 0, 0, 0, 0, -1 },
        { 2, 270, 50, 0, 0, 0, 0, 0, 0, 0, 3000, 20, 0, 0, 3, 14, 0, 0, 0, 0, -1 },
        { 2, 0, 0, 0, 0, 20, 7, 0, 0, 0, 3000, 20, 0, 0, 3, 13, 0, 0, 0, 0, -1 },
        { 2, 105, 60, 0, 20, 0, 0, 0, 0, 0, 3000, 20, 0, 0, 2, 32, 0, 0, 0, 0, -1 },
        { 2, 50, 100, 0, 0, 0, 0, 0, 0, 0, 3000, 20, 0, 0, 2, 33, 0, 0, 0, 0, -1 },
        { 2, 0, 0, 59, 0, 10, 25, 0, 0, 0, 5000, 25, 0, 0, 0, 5, 0, 0, 0, 0, 69 },
        { 2, 0, 0, 75, 0, 0, 0, 0, 0, 0, 5000, 25, 0, 0, 0, 3, 0, 0, 0, 0, 19 },
        { 2, 0, 0, 17, 0, 0, 108, 0, 0, 0, 6000, 25, 0, 0, 0, 4, 0, 0, 0, 0, 2 },
        { 2, 550, 50, 0, 40, 0, 0, 0, 0, 0, 6800, 25, 0, 0, 1, 9, 0, 0, 0, 0, -1 },
        { 2, 370, 0, 5, 70, 0, 0, 0, 0, 0, 6000, 25, 0, 0, 1, 11, 0, 0, 0, 0, -1 },
        { 2, 0, 0, 0, 0, 0, 70, 0, 0, 0, 6000, 25, 0, 0, 3, 16, 0, 0, 0, 0, -1 },
        { 2, 0, 80, 0, 40, 7, 0, 0, 0, 0, 6000, 25, 0, 0, 3, 17, 0, 0, 0, 0, -1 },
        { 2, 100, 120, 20, 20, 0, 0, 0, 0, 0, 6000, 25, 0, 0, 2, 32, 0, 0, 0, 0, -1 },
        { 2, 0, 155, 0, 0, 0, 0, 0, 0, 0, 6000, 25, 0, 0, 2, 34, 0, 0, 0, 0, -1 },
        { 2, 0, 0, 109, 0, 0, 0, 0, 0, 0, 9000, 30, 0, 0, 0, 4, 0, 0, 0, 0, 3 },
        { 2, 0, 0, 50, 50, 27, 50, 0, 0, 0, 9000, 30, 0, 0, 0, 1, 0, 0, 0, 0, 19 },
        { 2, 0, 0, 1, 0, 0, 169, 0, 0, 0, 9000, 30, 0, 0, 0, 1, 0, 0, 0, 0, 2 },
        { 2, 880, 0, 0, 51, 0, 0, 0, 0, 0, 9000, 30, 0, 0, 1, 9, 0, 0, 0, 0, -1 },
        { 2, 450, 0, 35, 78, 0, 0, 0, 0, 0, 9000, 30, 0, 0, 1, 11, 0, 0, 0, 0, -1 },
        { 2, 177, 120, 0, 37, 0, 47, 0, 0, 0, 9000, 30, 0, 0, 3, 16, 0, 0, 0, 0, -1 },
        { 2, 0, 0, 0, 0, 30, 0, 0, 0, 0, 9000, 30, 0, 0, 3, 18, 0, 0, 0, 0, -1 },
        { 2, 0, 160, 0, 0, 0, 0, 0, 0, 0, 9000, 30, 0, 0, 2, 34, 0, 0, 0, 0, -1 },
        { 2, 500, 100, 0, 0, 0, 0, 0, 0, 0, 9000, 30, 0, 0, 2, 33, 0, 0, 0, 0, -1 },
        { 2, 0, 0, 2, 0, 0, 222, 0, 0, 0, 15000, 40, 0, 0, 0, 3, 0, 0, 0, 0, 68 },
        { 2, 0, 0, 159, 0, 0, 0, 0, 0, 0, 15000, 40, 0, 0, 0, 4, 0, 0, 0, 0, 69 },
        { 2, 1500, 0, 0, 65, 0, 0, 0, 0, 0, 15000, 40, 0, 0, 1, 9, 0, 0, 0, 0, -1 },
        { 2, 600, 0, 0, 185, 0, 0, 0, 0, 0, 15000, 40, 0, 0, 1, 10, 0, 0, 0, 0, -1 },
        { 2, 0, 0, 0, 0, 0, 100, 0, 0, 0, 15000, 40, 0, 0, 3, 31, 0, 0, 0, 0, -1 },
        { 2, 0, 180, 0, 0, 20, 0, 0, 0, 0, 15000, 40, 0, 0, 3, 26, 0, 0, 0, 0, -1 },
        { 2, 0, 100, 35, 0, 0, 0, 0, 0, 0, 15000, 40, 0, 0, 2, 34, 0, 0, 0, 0, -1 },
        { 2, 0, 205, 0, 0, 0, 25, 0, 0, 0, 15000, 40, 0, 0, 2, 32, 0, 0, 0, 0, -1 },
        { 2, 0, 0, 1, 0, 0, 666, 0, 0, 0, 22000, 50, 0, 0, 0, 5, 0, 0, 0, 0, 67 },
        { 2, 0, 0, 248, 0, 90, 0, 0, 0, 0, 22000, 50, 0, 0, 0, 1, 0, 0, 0, 0, 2 },
        { 2, 0, 0, 375, 0, 0, 0, 0, 0, 0, 22000, 50, 0, 0, 0, 3, 0, 0, 0, 0, 3 },
        { 2, 2012, 40, 0, 90, 0, 0, 0, 0, 0, 22000, 50, 0, 0, 1, 9, 0, 0, 0, 0, -1 },
        { 2, 1000, 0, 0, 329, 0, 0, 0, 0, 0, 22000, 50, 0, 0, 1, 11, 0, 0, 0, 0, -1 },
        { 2, 0, 0, 0, 0, 0, 169, 0, 0, 0, 22000, 50, 0, 0, 3, 30, 0, 0, 0, 0, -1 },
        { 2, 0, 0, 0, 155, 0, 0, 0, 0, 0, 22000, 50, 0, 0, 3, 30, 0, 0, 0, 1, -1 },
        { 2, 400, 80, 10, 35, 10, 35, 0, 0, 0, 22000, 50, 0, 0, 3, 27, 0, 0, 0, 0, -1 },
        { 2, 0, 0, 5, 0, 50, 0, 0, 0, 0, 22000, 50, 0, 0, 2, 32, 0, 0, 0, 0, -1 },
        { 2, 500, 100, 0, 50, 0, 0, 0, 0, 0, 22000, 50, 0, 0, 2, 34, 0, 0, 0, 0, -1 },

        { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 30, 0, 0, 0, 0, 35, 0, 20, 80, 0, -1 },
        { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 200, 0, 0, 0, 0, 36, 0, 20, 300, 0, -1 },
        { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 600, 0, 0, 0, 0, 37, 0, 20, 2500, 0, -1 },

        { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 23, 0, 0, 0, 0, -1 },
        { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 23, 0, 0, 0, 0, -1 },
        { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 19, 0, 0, 0, 0, -1 },
        { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 22, 0, 0, 0, 0, -1 },
        { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 24, 0, 0, 0, 0, -1 },
        { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 30, 0, 0, 0, 0, -1 },
        { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 24, 0, 0, 0, 0, -1 },
        { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 22, 0, 0, 0, 0, -1 },
        { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 20, 0, 0, 0, 0, -1 },
        { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 18, 0, 0, 0, 0, -1 },
        { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 21, 0, 0, 0, 0, -1 },
        { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 21, 0, 0, 0, 0, -1 },
        { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 28, 0, 0, 0, 0, -1 },
        { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 28, 0, 0, 0, 0, -1 },
        { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 28, 0, 0, 0, 0, -1 },
        { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 26, 0, 0, 0, 0, -1 },
        { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 27, 0, 0, 0, 0, -1 },
        { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 28, 0, 0, 0, 0, -1 },
    };

    /**
     * Builds a fresh array on every call, so each getName or getDescription call allocates it
     * anew. The array holds two entries per item id, and entry pairs line up with stats rows by
     * index.
     */
    private static final String[] getItemTexts() {
        // Name and description alternate; descriptions start with a 0xRRGGBB colour tag and end with ^.
        return new String[] {
            /*0*/"\u957f\u5251", "0xF3AC3E\u5f88\u5e38\u89c1\u7684\u957f\u5251\u3002^",
            /*1*/"\u5e03\u8863", "0xF3AC3E\u80fd\u7b80\u5355\u5fa1\u5bd2\u7684\u8863\u670d\u3002^",
            /*2*/"\u9ec4\u7eb8\u7b26", "0xF3AC3E\u9ec4\u8272\u957f\u6761\u7eb8\u4e0a\u9762\u753b\u4e86\u5f88\u591a\u5947\u602a\u7ea2\u8272\u7684\u5b57\u3002^",
            /*3*/"\u7389\u4f69", "0xF3AC3E\u9547\u5b85\u4fdd\u5e73\u5b89\u7528\u7684\u7389\u4f69\uff0c\u591a\u7528\u6302\u5728\u8170\u95f4\u3002^",
            /*4*/"\u4f5b\u73e0", "0xF3AC3E\u4f69\u6234\u5728\u80f8\u53e3\u7684\u5927\u4e32\u4f5b\u73e0\u3002^",
            /*5*/"\u6734\u5200", "0xF3AC3E\u5200\u80cc\u5f88\u539a\u7684\u6734\u5200\uff0c\u5f88\u6c89\u91cd\u7684\u6837\u5b50^",
            /*6*/"\u9752\u94dc\u5251", "0xF3AC3E\u9752\u94dc\u94f8\u9020\uff0c\u950b\u5229\u65e0\u6bd4\u3002^",
            /*7*/"\u9501\u5b50\u7532", "0xF3AC3E\u58eb\u5175\u7528\u6765\u4fdd\u547d\u7684\u76d4\u7532\uff0c\u4e00\u822c\u6b66\u5668\u5f88\u96be\u5207\u5165\u3002^",
            /*8*/"\u7d20\u5e03\u957f\u886b", "0xF3AC3E\u4e0a\u7b49\u5e03\u6599\u505a\u7684\u8863\u670d\uff0c\u5f88\u53ef\u9760\u7684\u6837\u5b50\u3002^",
            /*9*/"\u548c\u7530\u7389\u4f69", "0xF3AC3E\u548c\u7530\u53bf\u51fa\u4ea7\u7684\u4e0a\u7b49\u7684\u7389\u3002^",
            /*10*/"\u7425\u73c0\u9879\u94fe", "0xF3AC3E\u7425\u73c0\u8272\u7684\u9879\u94fe\uff0c\u4f3c\u4e4e\u6709\u7279\u6b8a\u7684\u529f\u80fd\u3002^",
            /*11*/"\u9a71\u9b54\u7b26", "0xF3AC3E\u9053\u58eb\u7528\u6765\u9a71\u9b54\u7684\u7b26\u7eb8\u3002^",
            /*12*/"\u91d1\u521a\u7b26", "0xF3AC3E\u76f8\u4f20\u662f\u9053\u58eb\u7528\u6765\u5f3a\u8eab\u5065\u4f53\u7684\u7b26\u7eb8\u3002^",
            /*13*/"\u6c34\u5251\u996e\u51b0", "0xF3AC3E\u5317\u539f\u51b0\u5ddd\u88ab\u70db\u9f99\u566c\u5c3d\u540e\u5e7b\u5316\u6210\u7684\u4e00\u628a\u5251\u3002^",
            /*14*/"\u706b\u5251\u6e90\u708e", "0xF3AC3E\u76f8\u4f20\u662f\u706b\u795e\u795d\u878d\u7684\u4f69\u5251\u3002^",
            /*15*/"\u78a7\u773c\u91d1\u543c\u5200", "0xF3AC3E\u6765\u6e90\u4e0d\u660e\u7684\u5200\uff0c\u4e0a\u9762\u523b\u7740\u4e00\u5934\u91d1\u6bdb\u78a7\u773c\u72ee\u5b50\u3002^",
            /*16*/"\u9ec4\u91d1\u9501\u5b50\u7532", "0xF3AC3E\u9576\u7740\u9ec4\u91d1\u7684\u9501\u5b50\u7532\u3002^",
            /*17*/"\u91d1\u7f15\u8863", "0xF3AC3E\u7f00\u6709\u91d1\u7ebf\u7684\u8863\u670d\uff0c\u5f88\u503c\u94b1\u7684\u6837\u5b50\u3002^",
            /*18*/"\u9ec4\u91d1\u9879\u94fe", "0xF3AC3E\u9540\u7740\u4e00\u5c42\u9ec4\u91d1\u7684\u9879\u94fe\u3002^",
            /*19*/"\u557c\u8840\u7389", "0xF3AC3E\u5916\u8868\u5448\u8840\u7ea2\u8272\u7684\u5b9d\u7389\u3002^",
            /*20*/"\u4e09\u6e05\u7b26", "0xF3AC3E\u4e09\u6e05\u89c2\u7684\u7b26\u5492\u3002^",
            /*21*/"\u51c0\u8863\u7b26", "0xF3AC3E\u80fd\u591f\u9a71\u9664\u6c61\u90aa\u4e4b\u6c14\u7684\u7b26\u5492\u3002^",
            /*22*/"\u96f7\u5251\u65ad\u7a7a", "0xF3AC3E\u76f8\u4f20\u662f\u96f7\u795e\u7684\u4f69\u5251\u3002^",
            /*23*/"\u5434\u94a9\u5251", "0xF3AC3E\u5e1d\u738b\u7684\u4f69\u5251\u3002^",
            /*24*/"\u65ad\u5200\u6708\u971e", "0xF3AC3E\u540d\u5200\u6708\u971e\uff0c\u867d\u7136\u65ad\u6210\u4e24\u622a\u4f46\u4f9d\u7136\u950b\u5229\u3002^",
            /*25*/"\u5929\u5e08\u9053\u888d", "0xF3AC3E\u5929\u5e08\u949f\u9997\u6240\u7a7f\u7684\u9053\u888d\u3002^",
            /*26*/"\u9738\u738b\u94e0", "0xF3AC3E\u897f\u695a\u9738\u738b\u6240\u7a7f\u7684\u94e0\u7532\u3002^",
            /*27*/"\u7389\u5982\u610f", "0xF3AC3E\u5982\u610f\u5982\u610f\u968f\u6211\u5fc3\u610f\u3002^",
            /*28*/"\u907f\u6c34\u73e0", "0xF3AC3E\u4e1c\u6d77\u9547\u6d77\u4e4b\u5b9d\u3002^",
            /*29*/"\u566c\u9b42\u7b26", "0xF3AC3E\u6709\u9634\u90aa\u4e4b\u6c14\u7684\u7b26\u5492\uff0c\u80fd\u591f\u5438\u5176\u4ed6\u751f\u7075\u7684\u9b42\u9b44\u3002^",
            /*30*/"\u56de\u9b42\u7b26", "0xF3AC3E\u795e\u5947\u7684\u7b26\u5492\uff0c\u6709\u8d77\u6b7b\u56de\u751f\u7684\u4f5c\u7528\u3002^",
            /*31*/"\u8840\u996e\u72c2\u5200", "0xF3AC3E\u540d\u5200\u8840\u996e\uff0c\u6740\u4eba\u65f6\u4f1a\u5438\u5149\u5bf9\u65b9\u7684\u9c9c\u8840\u3002^",
            /*32*/"\u4e09\u6e05\u5251", "0xF3AC3E\u4e09\u6e05\u89c2\u7684\u540d\u5251\u3002^",
            /*33*/"\u8bdb\u795e\u5251", "0xF3AC3E\u795e\u6321\u6740\u795e\uff0c\u4f46\u662f\u5bf9\u5176\u4ed6\u751f\u7075\u9020\u6210\u4e0d\u4e86\u4f24\u5bb3\u3002^",
            /*34*/"\u9ec4\u9f99\u9053\u888d", "0xF3AC3E\u9ec4\u9f99\u771f\u4eba\u6240\u7a7f\u7684\u9053\u888d\u3002^",
            /*35*/"\u6b66\u5723\u94e0", "0xF3AC3E\u76f8\u4f20\u4e3a\u6b66\u5723\u6240\u51c6\u5907\u7684\u94e0\u7532\u3002^",
            /*36*/"\u4e09\u6e05\u7389\u5982\u610f", "0xF3AC3E\u4e09\u6e05\u89c2\u7684\u7389\u5982\u610f\u3002^",
            /*37*/"\u9634\u9633\u955c", "0xF3AC3E\u4ed9\u5bb6\u6cd5\u5b9d\uff0c\u5986\u82e5\u94dc\u955c\uff0c\u8d64\u7cbe\u5b50\u9547\u6d1e\u6cd5\u5b9d\u3002^",
            /*38*/"\u65e0\u6781\u7b26", "0xF3AC3E\u80fd\u4ee5\u9634\u7075\u4e3a\u98df\u7684\u7b26\u5492\u3002^",
            /*39*/"\u7094\u65e0\u7b26", "0xF3AC3E\u4e0a\u9762\u5199\u6709\u7094\u5b57\u7684\u795e\u7b26\u3002^",
            /*40*/"\u8bdb\u795e\u5251\u8d30", "0xF3AC3E\u8bdb\u795e\u5251\u7684\u52a0\u5f3a\u7248\u3002^",
            /*41*/"\u9738\u5200\u72c2\u715e", "0xF3AC3E\u540d\u5200\u72c2\u715e\uff0c\u5200\u6240\u81f3\uff0c\u72c2\u98ce\u8d77\u3002^",
            /*42*/"\u6d2a\u8352\u9053\u888d", "0xF3AC3E\u6d2a\u8352\u9053\u4eba\u6240\u7a7f\u7684\u9053\u888d\u3002^",
            /*43*/"\u68b5\u5929\u7532", "0xF3AC3E\u5927\u795e\u68b5\u5929\u9057\u7559\u5728\u4eba\u754c\u7684\u94e0\u7532\u3002^",
            /*44*/"\u4e94\u706b\u4e03\u79bd\u6247", "0xF3AC3E\u6b63\u9762\u6709\u7b26\u5370\uff0c\u6709\u8bc0\uff0c\u9053\u5fb7\u771f\u541b\u9547\u6d1e\u6cd5\u5b9d\u3002^",
            /*45*/"\u592a\u6781\u56fe", "0xF3AC3E\u9ed1\u767d\u4e8c\u8272\uff0c\u4ee3\u8868\u9634\u9633\u4e24\u65b9\uff0c\u5929\u5730\u4e24\u90e8\u3002^",
            /*46*/"\u79bb\u706b\u7b26", "0xF3AC3E\u5c01\u5370\u7740\u79bb\u706b\u7684\u795e\u7b26\u3002^",
            /*47*/"\u5f31\u6c34\u7b26", "0xF3AC3E\u5c01\u5370\u7740\u5f31\u6c34\u7684\u795e\u7b26\u3002^",
            /*48*/"\u795e\u5251\u5929\u8c34", "0xF3AC3E\u795e\u5251\u6240\u6307\uff0c\u5929\u8c34\u4e07\u7269\u3002^",
            /*49*/"\u82cd\u795e\u5f11\u9b42\u5251", "0xF3AC3E\u82cd\u751f\u4e07\u7269\uff0c\u4ee5\u9b42\u796d\u5251\uff0c\u4ee5\u5251\u5f11\u795e\u3002^",
            /*50*/"\u52ab\u5200\u5819\u706d", "0xF3AC3E\u5819\u706d\u51fa\uff0c\u5929\u52ab\u81f3\uff0c\u4e07\u7269\u7686\u5f52\u4e8e\u6c89\u5bc2\u3002^",
            /*51*/"\u9b3c\u7687\u9053\u888d", "0xF3AC3E\u9b3c\u7687\u6240\u7a7f\u7684\u9053\u888d\u3002^",
            /*52*/"\u7f25\u7f08\u65e0\u6781\u7532", "0xF3AC3E\u865a\u65e0\u7f25\u7f08\u7684\u94e0\u7532\uff0c\u4f3c\u6709\u4f3c\u65e0\uff0c\u4f46\u65e0\u4eba\u53ef\u7834\u3002^",
            /*53*/"\u620a\u5df1\u674f\u9ec4\u65d7", "0xF3AC3E\u4e0a\u53e4\u4eba\u7687\u6240\u8bbe\u4e4b\u65d7\uff0c\u540e\u4e3a\u59dc\u5b50\u7259\u6240\u7528\u3002^",
            /*54*/"\u76d8\u53e4\u5e61", "0xF3AC3E\u7389\u6e05\u5143\u59cb\u5929\u5c0a\u6240\u6267\uff0c \u4e3a\u5f00\u5929\u4e09\u5927\u5148\u5929\u7075\u5b9d\u4e4b\u4e00\u3002^",
            /*55*/"\u7ffb\u5929\u5370", "0xF3AC3E\u5143\u59cb\u5929\u5c0a\u7684\u5148\u5929\u6cd5\u5b9d\uff0c\u540e\u6210\u4e3a\u5e7f\u6210\u5b50\u7684\u9547\u6d1e\u6cd5\u5b9d\u3002^",
            /*56*/"\u6df7\u6c8c\u5f00\u5929\u7b26", "0xF3AC3E\u6df7\u6c8c\u5f00\u5929\u65f6\u5c01\u5728\u82cd\u7a79\u4e4b\u95f4\u7684\u795e\u7b26\u3002^",
            /*57*/"\u4e7e\u5764\u8f9f\u5730\u7b26", "0xF3AC3E\u76d8\u53e4\u8f9f\u5730\u65f6\u5c01\u5728\u5927\u5730\u4e4b\u4e0a\u7684\u795e\u7b26\u3002^",

            /*58*/"\u91d1\u521b\u836f", "0xF3AC3E\u666e\u901a\u7684\u7597\u4f24\u836f\u3002^",
            /*59*/"\u7389\u771f\u6563", "0xF3AC3E\u4e0a\u4e58\u7684\u7597\u4f24\u5723\u836f\u3002^",
            /*60*/"\u9ed1\u7389\u65ad\u7eed\u818f", "0xF3AC3E\u53ef\u4ee5\u6cbb\u6108\u65ad\u9aa8\uff0c\u5343\u91d1\u96be\u5f97\u7684\u7597\u4f24\u5723\u836f\u3002^",
            /*61*/"\u708e\u9b54\u7684\u7070\u6e23", "0xF3AC3E\u7206\u708e\u9b54\u7684\u7070\u6e23\u3002^",
            /*62*/"\u708e\u9b54\u7684\u7194\u9ab8", "0xF3AC3E\u7206\u708e\u9b54\u7684\u9ab8\u9aa8\u3002^",
            /*63*/"\u6b7b\u58eb\u7684\u5e9f\u5251", "0xF3AC3E\u6b7b\u58eb\u7684\u5e9f\u5251\u3002^",
            /*64*/"\u6b7b\u58eb\u7684\u5934\u9885", "0xF3AC3E\u6b7b\u58eb\u7684\u5934\u9885\u3002^",
            /*65*/"\u9ec4\u5dfe\u519b\u9057\u9ab8", "0xF3AC3E\u9ec4\u5dfe\u519b\u7684\u9ab8\u9aa8\u3002^",
            /*66*/"\u9ec4\u5dfe\u4e49\u65d7", "0xF3AC3E\u9ec4\u5dfe\u519b\u7684\u65d7\u5b50\u3002^",
            /*67*/"\u529b\u58eb\u7684\u65ad\u81c2", "0xF3AC3E\u529b\u58eb\u7684\u80f3\u818a\u3002^",
            /*68*/"\u529b\u58eb\u7684\u5934\u9885", "0xF3AC3E\u529b\u58eb\u7684\u5934\u9885\u3002^",
            /*69*/"\u65ad\u4e86\u7684\u67aa\u5934", "0xF3AC3E\u65ad\u4e86\u7684\u67aa\u5934\u3002^",
            /*70*/"\u7834\u788e\u62a4\u5fc3\u955c", "0xF3AC3E\u7834\u788e\u7684\u62a4\u5fc3\u955c\u3002^",
            /*71*/"\u9738\u738b\u67aa\u67c4", "0xF3AC3E\u5c0f\u9738\u738b\u5b59\u7b56\u7684\u67aa\u67c4\u3002^",
            /*72*/"\u53e4\u952d\u5200\u67c4", "0xF3AC3E\u6c5f\u4e1c\u731b\u864e\u5b59\u575a\u7684\u53e4\u952d\u5200\u5200\u67c4\u3002^",
            /*73*/"\u8d2a\u5a6a\u4e4b\u5fc3", "0xF3AC3E\u8d2a\u7684\u5fc3\u3002^",
            /*74*/"\u6050\u60e7\u4e4b\u5fc3", "0xF3AC3E\u55d4\u7684\u5fc3\u3002^",
            /*75*/"\u590d\u4ec7\u4e4b\u5fc3", "0xF3AC3E\u75f4\u7684\u5fc3\u3002^",
            /*76*/"\u94c1\u77ff", "0xF3AC3E\u5f3a\u5316\u6240\u9700\u7684\u6750\u6599\u4e2d\u666e\u901a\u7684\u4e00\u79cd\u3002^",
            /*77*/"\u94dc\u77ff", "0xF3AC3E\u5f3a\u5316\u6240\u9700\u7684\u6750\u6599\u4e2d\u9ad8\u7ea7\u7684\u4e00\u79cd\u3002^",
            /*78*/"\u91d1\u521a\u77f3", "0xF3AC3E\u5f3a\u5316\u6240\u9700\u7684\u6750\u6599\u4e2d\u6700\u9ad8\u7ea7\u7684\u77f3\u5934\u3002^",
        };
    }

    /**
     * Hex RGB strings without a prefix, indexed by colour rank. buildDescription prefixes one with
     * 0x to open a coloured run, and getColor parses one to an int. Only indexes 0 to 4 exist.
     */
    public static final String[] getColorCodes() {
        return new String[] { "ffffff", "59BF4A", "1036F7", "9772BB", "F3AC3E" };
    }

    /**
     * Returns 0 for the no-colour rank -1 and otherwise parses the code as base 16. For example,
     * index 1 is 59BF4A, which gives 89*65536 + 191*256 + 74 = 5881674. Any index other than -1
     * outside 0..4 throws from the array access.
     */
    public static final int getColor(final int colorIndex) {
        if (colorIndex == -1) {
            return 0;
        }
        return Integer.parseInt(getColorCodes()[colorIndex], 16);
    }

    /**
     * Picks the colour rank, then delegates to buildDescription at level 1. Price -1 lets both the
     * buy and sell price lines appear, and identified true shows HeroBag's attribute text for
     * attrSlot.
     */
    public static final String describeItem(final int itemID, final int count, final boolean showDescription,
            final boolean showValue, final int attrSlot, final int bagIndex) {
        final int rank;

        // A negative bagIndex means the rank comes from the table's colour column. Otherwise
        // HeroBag supplies the rank stored for that bag slot.
        if (bagIndex < 0) {
            rank = getGroup(itemID);
        } else {
            rank = HeroBag.rankAt(bagIndex);
        }
        return ItemData.buildDescription(itemID, 1, showDescription, showValue, attrSlot, rank, -1, true);
    }

    /**
     * Appends sections in a fixed order: coloured name, level, slot, life and mana lines, stat
     * bonuses, duration, level requirement, cooldown, attribute text, prices and description. Each
     * stat section is written only when its column is non-zero, so most items print a short
     * subset.
     */
    public static final String buildDescription(final int itemID, final int level, final boolean showDescription,
            final boolean showValue, final int attrSlot, final int rank, final int price, final boolean identified) {
        // Out-of-range ids return a fixed message instead of throwing, unlike the single-column
        // getters.
        if (itemID < 0 || itemID >= stats.length) {
            return "无物品信息。";
        }
        final StringBuffer buffer = new StringBuffer();
        // Rank -1 leaves the name uncoloured. Any other rank must index getColorCodes, and the ^
        // appended after the name closes the run this 0x tag opens.
        buffer.append((rank == -1) ? "" : new StringBuffer("0x").append(
                ItemData.getColorCodes()[rank]).toString());
        buffer.append(getName(itemID)).append("：^\n");
        // describeItem passes level 1, so this line appears there. A level of 0 or less hides the
        // line, and scaleValue then returns the value unscaled.
        if (level > 0) {
            buffer.append("等级: ").append(level).append(" \n");
        }
        // Slot 0 counts as no slot, so rows whose slot column is 0 print no slot line. Non-zero
        // slots are named through PlayerStats.getCategoryName.
        if (getSlotPosition(itemID) > 0) {
            buffer
                    .append("装备位置: ").append(PlayerStats.getCategoryName(getSlotPosition(itemID)))
                    .append(
                            " \n");
        }
        // A positive column is a flat amount. A negative one goes through scaleValue, which takes
        // its absolute value, and gets a % suffix, so -10 at level 1 prints 10%.
        if (getMaxLifeBonus(itemID) > 0) {
            buffer.append("生命上限+").append(scaleValue(getMaxLifeBonus(itemID), level)).append(
                    " \n");
        } else if (getMaxLifeBonus(itemID) < 0) {
            buffer.append("生命上限+").append(scaleValue(getMaxLifeBonus(itemID), level))
                    .append("% \n");
        }
        // Columns 18 and 19 hold the restore amounts of consumable rows; a row with 80 prints 80
        // at level 1. The negative branch uses a different label from the positive one and prints
        // a percentage.
        if (getLifeRegen(itemID) > 0) {
            buffer.append("生命+").append(scaleValue(getLifeRegen(itemID), level)).append(" \n");
        } else if (getLifeRegen(itemID) < 0) {
            buffer.append("生命恢复").append(scaleValue(getLifeRegen(itemID), level)).append(
                    "% \n");
        }
        // Same flat-versus-percent split as max life, applied to the max mana column.
        if (getMaxManaBonus(itemID) > 0) {
            buffer.append("魔力上限+").append(scaleValue(getMaxManaBonus(itemID), level)).append(
                    " \n");
        } else if (getMaxManaBonus(itemID) < 0) {
            buffer.append("魔力上限+").append(scaleValue(getMaxManaBonus(itemID), level))
                    .append("% \n");
        }
        // Mana restore mirrors life restore, reading column 19 instead of 18.
        if (getManaRegen(itemID) > 0) {
            buffer.append("魔力+").append(scaleValue(getManaRegen(itemID), level)).append(" \n");
        } else if (getManaRegen(itemID) < 0) {
            buffer.append("魔力恢复").append(scaleValue(getManaRegen(itemID), level)).append(
                    "% \n");
        }
        // Attack, defense, critical and luck only print when positive; a negative entry in these
        // columns produces no line.
        if (getAttack(itemID) > 0) {
            buffer.append("攻击+").append(scaleValue(getAttack(itemID), level)).append(" \n");
        }
        if (getDefense(itemID) > 0) {
            buffer.append("抵抗+").append(scaleValue(getDefense(itemID), level)).append(" \n");
        }
        if (getCritical(itemID) > 0) {
            buffer.append("暴击+").append(scaleValue(getCritical(itemID), level)).append(" \n");
        }
        if (getLuck(itemID) > 0) {
            buffer.append("幸运+").append(scaleValue(getLuck(itemID), level)).append(" \n");
        }
        // Duration is printed raw and is not scaled by level.
        if (getDuration(itemID) > 0) {
            buffer.append("持续时间:").append(getDuration(itemID)).append(" \n");
        }
        // Only the first requirement is shown, compared against PlayerStats.level[0]; the other
        // two requirement columns are not read here.
        if (getRequirements(itemID)[0] > 0) {
            // When HeroBag reports a positive level reduction for the slot, the player's level
            // plus that reduction must reach the requirement, and the reduction is printed after
            // it in green. For example, requirement 30, level 25 and reduction 5 give 30, which is
            // not below 30, so the line is not marked red.
            if (HeroBag.hasAttrSlot(attrSlot)) {
                if (HeroBag.equipLevelReduction(attrSlot) != null
                        && HeroBag.equipLevelReduction(attrSlot)[0] > 0) {
                    if (PlayerStats.level[0] + HeroBag.equipLevelReduction(attrSlot)[0]
                            < getRequirements(itemID)[0]) {
                        // 0xff0000 opens a red run, closed by the ^ after the requirement, to flag
                        // that the player's level is still too low.
                        buffer.append("0xff0000");
                    }
                    buffer.append("使用等级:").append(getRequirements(itemID)[0])
                            .append("0x59BF4A(-")
                            .append(HeroBag.equipLevelReduction(attrSlot)[0])
                            .append(")^");
                } else {

                    // No usable reduction, so the raw player level is compared with the
                    // requirement.
                    if (PlayerStats.level[0] < getRequirements(itemID)[0]) {
                        buffer.append("0xff0000");
                    }
                    buffer.append("使用等级:").append(getRequirements(itemID)[0]).append(
                            "^");

                }
            } else {
                // Same check as the no-reduction branch, for slots that HeroBag does not report.
                if (PlayerStats.level[0] < getRequirements(itemID)[0]) {
                    buffer.append("0xff0000");
                }
                buffer.append("使用等级:").append(getRequirements(itemID)[0]).append(
                        "^");

            }
            // The newline is appended outside the branches, so each of the three forms ends its
            // line the same way.
            buffer.append("\n");
        }
        // Cooldown is stored in tenths of a second: 20 prints 2, and 25 would print 2 followed by
        // .5.
        if (getCooldown(itemID) > 0) {
            buffer.append("冷却时间:").append(getCooldown(itemID) / 10);
            if (getCooldown(itemID) % 10 != 0) {
                buffer.append(".").append(getCooldown(itemID) % 10);
            }
            buffer.append("秒\n");
        }

        // True shows HeroBag's attribute text for attrSlot in green. False shows a fixed green
        // marker instead.
        if (identified) {
            buffer.append("0x59BF4A").append(HeroBag.describeAttributes(attrSlot)).append(
                    "^");

        } else {
            buffer.append("0x59BF4A未鉴定^").append("\n");
        }

        // The price argument selects the price lines. -1 shows the table price and the quarter
        // sell price, 0 shows only the table price, and a positive value replaces the table price
        // in a single line. Every branch also needs a positive table price and showValue, so a
        // zero-price row shows no price; negative values other than -1 show nothing.
        if (price == -1) {
            if (getPrice(itemID) > 0 && showValue) {
                buffer.append("单价:").append(getPrice(itemID)).append(" \n");
            }
            if (getPrice(itemID) > 0 && showValue) {
                buffer.append("出售单价:").append(getSellPrice(itemID)).append(" \n");
            }
        } else if (price == 0) {
            if (getPrice(itemID) > 0 && showValue) {
                buffer.append("单价:").append(getPrice(itemID)).append(" \n");
            }
        } else if (price > 0) {
            if (getPrice(itemID) > 0 && showValue) {
                buffer.append("单价:").append(price).append(" \n");
            }
        }
        // Description strings carry their own colour tag and closing ^, so they are appended
        // unchanged.
        if (showDescription) {
            buffer.append(getDescription(itemID));
        }
        return buffer.toString();
    }

    // Each level above 1 adds 5% plus one to the previous level's value.
    private static int scaleValue(int value, final int level) {
        // The absolute value is taken first, so negative percent entries scale like positive ones.
        // The recursion applies the per-level step level-1 times with integer division: 100 at
        // level 3 goes 100, then 100+5+1=106, then 106+5+1=112.
        value = Math.abs(value);
        if (level > 1) {
            value = scaleValue(value, level - 1);
            return value + ((value * 5) / 100) + 1;
        } else {
            return value;
        }
    }

    /**
     * Name is entry 2n of the text list, found by a left shift, so id 78 reads entry 156. Ids
     * whose 2n falls past the end of the list return null.
     */
    public static final String getName(final int itemID) {
        if ((itemID << 1) >= ItemData.getItemTexts().length) {
            return null;
        }
        return ItemData.getItemTexts()[(itemID << 1)];
    }

    /**
     * Description is entry 2n+1, guarded by the same bound as getName.
     */
    public static final String getDescription(final int itemID) {
        if ((itemID << 1) >= ItemData.getItemTexts().length) {
            return null;
        }
        return ItemData.getItemTexts()[(itemID << 1) + 1];
    }

    /**
     * Number of stats rows, which is the id range the unchecked getters accept.
     */
    public static final int getCount() {
        return stats.length;
    }

    /**
     * Copies columns 0 to 19 into a new 20-element array, keeping the table's column positions.
     * The effect-type column 20 is left out and is only reachable through getEffectType.
     */
    public static final int[] getStats(final int itemID) {
        final int[] data = new int[20];

        data[0] = getType(itemID);
        data[1] = getMaxLifeBonus(itemID);
        data[2] = getMaxManaBonus(itemID);
        data[3] = getAttack(itemID);
        data[4] = getDefense(itemID);
        data[5] = getCritical(itemID);
        data[6] = getLuck(itemID);
        // Columns 7 and 8 have no getter, so they are read here with the same negative-id guard
        // the getters use, yielding -1.
        data[7] = ((itemID < 0) ? -1 : stats[itemID][7]);
        data[8] = ((itemID < 0) ? -1 : stats[itemID][8]);
        data[9] = getGroup(itemID);
        data[10] = getPrice(itemID);
        // Each getRequirements call builds a fresh three-element copy, so these three lines read
        // from three separate arrays.
        data[11] = getRequirements(itemID)[0];
        data[12] = getRequirements(itemID)[1];
        data[13] = getRequirements(itemID)[2];
        data[14] = getSlotPosition(itemID);
        data[15] = getSetId(itemID);
        data[16] = getDuration(itemID);
        data[17] = getCooldown(itemID);
        data[18] = getLifeRegen(itemID);
        data[19] = getManaRegen(itemID);

        return data;
    }

    /**
     * Types 2 and 3 are not usable. Every other type counts as usable, including 1 and the -1
     * returned for negative ids. In the table, type 1 marks the rows after the equipment block.
     */
    public static final boolean isUsable(final int item) {
        if ((getType(item) == 3) || (getType(item) == 2)) {
            return false;
        }
        return true;
    }

    /**
     * The getters below share one pattern: a negative id returns a sentinel without touching the
     * table, and any other id indexes stats directly. Callers must therefore keep ids below
     * getCount().
     */
    public static final int getType(final int itemID) {
        if (itemID < 0) {
            return -1;
        }
        return stats[itemID][0];
    }

    /**
     * A negative id reads as no bonus (0) rather than -1, so a caller can add the result directly.
     */
    public static final int getMaxLifeBonus(final int itemID) {
        if (itemID < 0) {
            return 0;
        }
        return stats[itemID][1];
    }

    public static final int getMaxManaBonus(final int itemID) {
        if (itemID < 0) {
            return 0;
        }
        return stats[itemID][2];
    }

    /**
     * Private, read only by buildDescription and getStats.
     */
    private static int getLifeRegen(final int itemID) {
        if (itemID < 0) {
            return 0;
        }
        return stats[itemID][18];
    }

    private static int getManaRegen(final int itemID) {
        if (itemID < 0) {
            return 0;
        }
        return stats[itemID][19];
    }

    public static final int getAttack(final int itemID) {
        if (itemID < 0) {
            return 0;
        }
        return stats[itemID][3];
    }

    public static final int getDefense(final int itemID) {
        if (itemID < 0) {
            return 0;
        }
        return stats[itemID][4];
    }

    public static final int getCritical(final int itemID) {
        if (itemID < 0) {
            return 0;
        }
        return stats[itemID][5];
    }

    public static final int getLuck(final int itemID) {
        if (itemID < 0) {
            return 0;
        }
        return stats[itemID][6];
    }

    /**
     * Column 9 picks the colour rank used when describeItem has no bag slot. It is 0 in every
     * listed row, which maps to the first colour code.
     */
    private static int getGroup(final int itemID) {
        if (itemID < 0) {
            return -1;
        }
        return stats[itemID][9];
    }

    /**
     * Negative ids return -1, which isSellable treats as not sellable.
     */
    public static final int getPrice(final int itemID) {
        if (itemID < 0) {
            return -1;
        }
        return stats[itemID][10];
    }

    public static final int getSetId(final int itemID) {
        if (itemID < 0) {
            return -1;
        }
        return stats[itemID][15];
    }

    /**
     * Returns column 14, which equipment rows fill with 0 to 3 and other rows with 0.
     * PlayerStats.getCategoryName turns the value into the slot label.
     */
    public static final int getSlotPosition(final int itemID) {
        if (itemID < 0) {
            return -1;
        }
        return stats[itemID][14];
    }

    public static final int getDuration(final int itemID) {
        if (itemID < 0) {
            return -1;
        }
        return stats[itemID][16];
    }

    /**
     * Stored in tenths of a second, as buildDescription's formatting shows.
     */
    private static int getCooldown(final int itemID) {
        if (itemID < 0) {
            return -1;
        }
        return stats[itemID][17];
    }

    /**
     * Returns a new array of columns 11 to 13, so changing it never alters the table; negative ids
     * return null. Equipment rows fill only the first entry, with values from 1 to 50.
     */
    public static final int[] getRequirements(final int itemID) {
        if (itemID < 0) {
            return null;
        }
        final int[] reqs = new int[3];

        reqs[0] = stats[itemID][11];
        reqs[1] = stats[itemID][12];
        reqs[2] = stats[itemID][13];

        return reqs;
    }

    /**
     * Column 20. A -1 in a row and the negative-id sentinel both read as -1.
     */
    public static final int getEffectType(final int itemID) {
        if (itemID < 0) {
            return -1;
        }
        return stats[itemID][20];
    }

    /**
     * An item counts as sellable only when its table price is positive, so a negative id, which
     * reads as -1, is not.
     */
    public static final boolean isSellable(int itemID) {
        System.out.println("" + getPrice(itemID));
        if (getPrice(itemID) <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Integer division by 4 truncates: 300 gives 75 and 30 gives 7.
     */
    public static final int getSellPrice(final int itemID) {
        if (itemID < 0) {
            return -1;
        }
        return stats[itemID][10] / 4;
    }

    /**
     * Multiplies the table price by count in int arithmetic, so 300 times 5 gives 1500. It uses
     * the full table price, not the quarter sell price.
     */
    public static final int getTotalPrice(final int itemID, final int count) {
        if (itemID < 0) {
            return -1;
        }
        return stats[itemID][10] * count;
    }
}
