package xyz.solrotro.MessageManager;

public final class R {
    private R(){

    }

}
