public final class Cell {
	public byte type;

	public byte power;

	public short speed;

	public Cell(byte type, byte power, byte speed) {
		this.type = type;
		this.power = power;
		// The speed is scaled by 100, so speed 5 gives 500, and 127 still fits in a short.
		this.speed = (short) (speed * 100);
	}
}
