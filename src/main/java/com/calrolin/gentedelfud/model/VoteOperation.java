/*
 * Holds the result of a vote taken from one JSON object: the operation text, the milestone id, the
 * user's vote and the average vote.
 */
package com.calrolin.gentedelfud.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteOperation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String operation;
    private long milestone_id;
    private int user_vote;
    private int average_vote;
	
	public VoteOperation(JSONObject jsonObj) throws JSONException {
		
		fillFields(jsonObj);
		
	}
	
	private void fillFields(JSONObject jsonObj) throws JSONException {
		
		// All four keys are required; any missing one throws and the object is not built.
		operation = jsonObj.getString("operation");
		milestone_id = jsonObj.getLong("id_itinerario_tappa");
		user_vote = jsonObj.getInt("user_vote");
		// getInt takes the number's int value, so an average of 3.7 is stored as 3.
		average_vote = jsonObj.getInt("voto_medio");
		
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public long getMilestone_id() {
		return milestone_id;
	}

	public void setMilestone_id(long milestone_id) {
		this.milestone_id = milestone_id;
	}

	public int getUser_vote() {
		return user_vote;
	}

	public void setUser_vote(int user_vote) {
		this.user_vote = user_vote;
	}

	public int getAverage_vote() {
		return average_vote;
	}

	public void setAverage_vote(int average_vote) {
		this.average_vote = average_vote;
	}

}
