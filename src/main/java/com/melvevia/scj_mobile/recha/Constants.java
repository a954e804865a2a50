package com.melvevia.scj_mobile.recha;

/**
 * The chosen provider's code (MainActivity's MOBITEL, DIALOG, ...), read by the pin dialogs; 0
 * while no provider is chosen.
 */
public class Constants {
    public static int SIMCODE=0;
}
