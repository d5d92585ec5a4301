/*
 * Holds one phone number with an optional type, and parses a comma-separated list of number;type
 * entries into a vector ordered by type, from highest to lowest.
 */
package com.meldavo.database;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class Phone {
    ///////////////////////////////////////////////////////////////////////////
    // Statics stuff
    ///////////////////////////////////////////////////////////////////////////

    public static Vector<Phone> getPhoneVector(String phoneString) {
        // Unlike Email.getEmailVector, null or empty input yields an empty vector rather than
        // null.
        Vector<Phone> phones = new Vector<Phone>();
        if (!TextUtils.isEmpty(phoneString)) {
            String[] phoneLineArray = phoneString.split(",");

            for (String phoneLine : phoneLineArray) {
                String[] phoneLineContent = phoneLine.split(";");
                Phone phone = new Phone();
                phone.setNumber(phoneLineContent[0]);
                if (phoneLineContent.length > 1) {
                    phone.setType(phoneLineContent[1]);
                }
                phones.add(phone);
            }

            //se ordenan de fijo
            Collections.sort(phones, new Comparator<Phone>() {
                @Override
                public int compare(Phone lhs, Phone rhs) {
                    // Parsed entries keep the default "" type when no ';' part is given, so
                    // compareTo does not see a null type from parsing.
                    return lhs.getType().compareTo(rhs.getType());
                }
            });

            // Sorting by type ascending and then reversing gives descending type order: types
            // home, work and none come out as work, home, then the untyped entry. Collections.sort
            // is stable, so entries with equal types also end up in reverse input order.
            Collections.reverse(phones);
        }

        return phones;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Instance stuff
    ///////////////////////////////////////////////////////////////////////////

    private String number = "";
    private String type = "";

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
