package device.status;

/**
 * Seven int fields, all starting at 0.
 */
public class IntRecord {
    public int rowIndex = 0;
    public int columnIndex = 0;
    public int startOffset = 0;
    public int endOffset = 0;
    /**
     * Tab 5's picks: the type spinner's position and the two inverter spinners' positions, each
     * sent as it stands.
     */
    public int typeIndex = 0;
    public int inverterType1 = 0;
    public int inverterType2 = 0;

    /**
     * The three applyHint methods have empty bodies, so calling them changes no field.
     */
    public void applyHint(int hint) {
    }

    public void applyHintB(int hint) {
    }

    public void applyHintC(int hint) {
    }

    public int getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

}
