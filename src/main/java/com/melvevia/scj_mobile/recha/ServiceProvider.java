/*
 * Holds one provider's dial data as strings: the code dialled before the pin, the code dialled
 * after it, the expected pin length and the display name. MainActivity builds one per provider
 * with the three-argument constructor, then setBackCode.
 */
package com.melvevia.scj_mobile.recha;

public class ServiceProvider {
    /**
     * pinSize is text, but the scanner parses it with Integer.parseInt, so it must hold decimal
     * digits only.
     */
    String pinCode,rechargeCode,pinSize,providerName;
    //Constructor
    public ServiceProvider(){

    }
    /**
     * backCode stays null here until setBackCode; every caller shown sets it right after.
     */
    public ServiceProvider(String rechCode,String pinSize,String proName){
        this.rechargeCode=rechCode;
        this.pinSize=pinSize;
        this.providerName=proName;
    }
    //code dialed after the pin
    String backCode;

    public String getBackCode() {
        return backCode;
    }

    public void setBackCode(String backCode) {
        this.backCode = backCode;
    }

    //getters
    public String getPinCode(){
        return pinCode;
    }
    public String getRechargeCode(){
        return rechargeCode;
    }
    public String getPinSize(){
        return pinSize;
    }
    public String getProviderName(){
        return providerName;
    }
    //setters
    public void setPinCode(String pinCode){
         this.pinCode=pinCode;
    }
    public void setRechargeCode(String recCode){
        this.rechargeCode=recCode;

    }
    public void setPinSize(String pinSize){
        this.pinSize=pinSize;
    }
    public void setProviderName(String providerName){
        this.providerName=providerName;
    }

}
