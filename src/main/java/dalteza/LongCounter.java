package dalteza;

public interface LongCounter extends MutableProtoList<Long> {
    long getValueAt(int i);

    void setValue(long j);

    LongCounter withIndex(int i);
}
