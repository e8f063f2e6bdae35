public final class Cell {
	public byte type;

	public byte phase;

	public short timeout;

	public Cell(byte type, byte phase, byte delay) {
		this.type = type;
		this.phase = phase;
		// The delay is scaled by 100, so delay 5 gives 500, and 127 still fits in a short.
		this.timeout = (short) (delay * 100);
	}
}
