package unnamed;

/**
 * Index entry of a KeyedRecordStorage: the id of its record in the "_MAP" store, the key, and the
 * locations of the chunks holding the value.
 */
final class RecordEntry
{
	public int id;

	public String key;

	public PendingRequest[] parts;

	/**
	 * Fields are filled in after construction; until then they are null and 0.
	 */
	RecordEntry () { }
}
