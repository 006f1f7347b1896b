// Stand-in of the host platform: a plain transaction handle; the transaction manager is not rebuilt.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
