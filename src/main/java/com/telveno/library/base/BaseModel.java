package com.telveno.library.base;

import java.io.Serializable;

/**
 * Base of the app's models: a numeric id and a validity check each model defines. Serializable,
 * so models can be passed in Intents.
 */
public abstract class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 0 until a model sets it. Public, as the row views read it from their data.
     */
    public long id;

    /**
     * Never null, since id is a primitive.
     */
    public Long getId() {
        return id;
    }

    /**
     * @return true when the model holds usable data
     */
    protected abstract boolean isCorrect();

    /**
     * @return false for null, else the model's own isCorrect
     */
    public static boolean isCorrect(BaseModel data) {
        // Static, so callers can check a model that may be null.
        return data != null && data.isCorrect();
    }
}
