/*
 * Fixed-size circular queue of Block entries sized to columns times rows; read and write indices
 * only grow and are wrapped with modulo on access.
 */
package tallafen;

public final class RingBuffer {

	private Block[] items;
	private int readIndex = 0;
	private int writeIndex = 0;
	private static int capacity = 100;

	public RingBuffer(GameScreen game) {
		capacity = game.columns * game.rows;
		items = new Block[capacity];
	}

	/**
	 * Takes an absolute index, as from lastIndex or readCount; with capacity 100, index 230 reads
	 * slot 30.
	 */
	public Block get(int index) {
		return items[index % capacity];
	}

	public void put(Block block) {
		items[writeIndex % capacity] = block;
		writeIndex++;
	}

	public Block take() {
		Block element = items[readIndex % capacity];
		items[readIndex % capacity] = null;
		readIndex++;
		return element;
	}

	public int lastIndex() {
		return (writeIndex - 1);
	}

	public int size() {
		return (writeIndex - readIndex);
	}

	public int readCount() {
		return readIndex;
	}
}
