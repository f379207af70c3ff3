/*
 * Pairs a gesture name with its score; only the score can change.
 */
package com.galdevik.sign.data;

public class GesturePredictionData {
	public final String name;
	public double score;
	
	public GesturePredictionData(String theName, double theScore) {
		this.name = theName;
		this.score = theScore;
	}
}
