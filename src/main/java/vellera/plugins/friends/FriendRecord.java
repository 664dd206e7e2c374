package vellera.plugins.friends;

/**
 * One directed pair of player names; for REQUEST, getSentRequest treats guy1 as sender and guy2 as
 * receiver.
 */
public class FriendRecord {
	public enum Status {
		REQUEST, //a pending friend request in one direction only; both directions may be pending at the same time
		MUTUAL, //they've both agreed to be friends
		BROKEN //the friendship has been broken off
	}
	final public String guy1, guy2;
	public Status status;
	/** true if guy1 has been alerted to the status of their friendship; only when both have are they destroyed (only applies to FriendRecord.Status.BROKEN) */
	public boolean guy1Alerted, guy2Alerted;
	public FriendRecord(String guy1, String guy2, FriendRecord.Status status, boolean guy1Alerted, boolean guy2Alerted){
		this.guy1 = guy1;
		this.guy2 = guy2;
		this.status = status;
		this.guy1Alerted = guy1Alerted;
		this.guy2Alerted = guy2Alerted;
	}
}
