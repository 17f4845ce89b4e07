/*
 * Holds one score integer, set in the constructor and writable directly afterward.
 */
package unnamed;

/**
 * 门户查到的玩家积分信息。
 */
public final class View {
    /** 社区里保存的最高分 */
    public int score;

    public View(int score) {
        this.score = score;
    }
}
