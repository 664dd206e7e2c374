/*
 * Pairs two player names with an absolute deadline in epoch milliseconds; check() turns true only
 * once the current time is strictly past it.
 */
package vellera.plugins.friends;

public class FriendExpiry {
	final public String player1, player2;
	final public long timeout;
	public FriendExpiry(String player1, String player2, long timeout){
		this.player1 = player1;
		this.player2 = player2;
		this.timeout = timeout;
	}
	/**
	 * 
	 * @return true if the expiry has expired.
	 */
	public boolean check(){
		if (System.currentTimeMillis() > timeout)
			return true;
		else
			return false;
	}
}
