/*
 * Pairs a result code with a data string; both are set once in the constructor and only read
 * afterward.
 */
package unnamed;

/**
 * 门户指令的结果：返回码（0 = 成功）和附带的数据。
 */
public final class GameFlow {
    private int code;
    private String data;

    public GameFlow(int code, String data) {
        this.code = code;
        this.data = data;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getData() {
        return this.data;
    }
}
