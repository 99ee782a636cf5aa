/*
 * Static texts shared across screens for prompts, confirmations and error labels.
 */
package velnolor;

public final class Messages {
	public static String exitPrompt = "Do you really want to exit?";
	public static String sentMessage = "Your request has been successfully sent";
	public static String invalidPhoneMessage = "Invalid Phone No.";
	public static String invalidGameMessage = "Invalid Game No.";
}
