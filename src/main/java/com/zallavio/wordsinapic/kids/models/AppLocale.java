/*
 * Pairs a display name with a code; toString returns the name, so list widgets show it.
 */
package com.zallavio.wordsinapic.kids.models;

public class AppLocale {
    public AppLocale(String name, String code){

        this.Name = name;
        this.Code = code;

    }

    public String Name;
    public String Code;

    @Override
    public String toString(){
        return this.Name;
    }
}
