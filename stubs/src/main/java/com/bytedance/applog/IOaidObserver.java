package com.bytedance.applog;

/**
 * Stand-in for the ad platform's OAID callback type (not served by the registry).
 */
public interface IOaidObserver {

    void onOaidLoaded(Oaid oaid);

    class Oaid {
        public final String id;

        public Oaid(String id) {
            this.id = id;
        }
    }
}
