package app.bank.service;

class AccountRecord {
    String account;
    String issuer;
    String label;
    byte[] seed;
    String secret;
    int offset;
    String algorithm;
    String digits;
    int period;
}
