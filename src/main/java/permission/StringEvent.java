package permission;

import ia.c_2;

public class StringEvent {
    private String value;

    public StringEvent(String value) {
        this.value = value;
    }


    /**
     * Wraps value in a new event and hands it to c_2.b().i.
     */
    public static void post(String value) {
        c_2.b().i(new StringEvent(value));
    }
}
