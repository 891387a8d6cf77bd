package com.fenrozo.smartwatch.app.model.sever.reponse;

/**
 * Reply to a feedback upload: nothing is read from it beyond the response's success.
 */
public class FeedbackResponse {
}
