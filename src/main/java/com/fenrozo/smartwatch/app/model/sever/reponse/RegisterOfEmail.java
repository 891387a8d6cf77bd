package com.fenrozo.smartwatch.app.model.sever.reponse;

/**
 * Reply to an e-mail registration (or its re-send): nothing is read from it beyond the response's success.
 */
public class RegisterOfEmail {
}
