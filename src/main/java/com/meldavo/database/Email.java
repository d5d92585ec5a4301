/*
 * Holds one email entry, an address and an optional type, and parses a comma-separated list of
 * address;type entries into such objects.
 */
package com.meldavo.database;

import java.util.Vector;

public class Email {


    /**
     * Returns null, not an empty vector, for null or empty input. Each comma-separated entry is
     * split at ';': "addr1;work,addr2" gives two entries, and the second keeps the default empty
     * type. Text after a second ';' is ignored.
     */
    public static Vector<Email> getEmailVector(String emailString) {
        Vector<Email> emails = null;

        if (emailString != null && emailString.length() != 0) {
            String[] emailLineArray = emailString.split(",");
            emails = new Vector<Email>();
            for (String emailLine : emailLineArray) {
                Email email = new Email();
                String[] emailLineContent = emailLine.split(";");
                email.setAddress(emailLineContent[0]);
                if (emailLineContent.length > 1) {
                    email.setType(emailLineContent[1]);
                }
                emails.add(email);
            }
        }
        return emails;
    }


    ///////////////////////////////////////////////////////////////////////////
    // Instance stuff
    ///////////////////////////////////////////////////////////////////////////

    private String address = "";

    private String type = "";

    private String temp;

    public String getTemp() {
        return temp;
    }


    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
