package app.bank.service;

import android.content.Context;

import app.secure.store.PrefStore;

public class TimeCounter {


    public static byte[] counterBytes(Context context, long timeStepSeconds) {
        long value = PrefStore.getTime(context)/1000L/timeStepSeconds;
        byte[] dataHex = CryptoUtils.toBytes(value);
        return dataHex;
    }
}
