/*
 * Holds a request's priority and id as plain public fields.
 */
package unnamed;

final class PendingRequest
{
	public int priority;

	public int requestId;

	PendingRequest () { }
}
