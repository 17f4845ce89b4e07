package main;

import javax.microedition.midlet.MIDlet;

public class cMIDlet extends MIDlet
{
    public static cMIDlet instance; // game midlet instance 
    public static GameCanvas canvas; // game canvas
    public static MainScreen mainScreen; // mainscreen object 
    private boolean started; // game thread already running

    public cMIDlet()
    {
        instance = this;

        // Game canvas instance.
        canvas = new GameCanvas();        

        // Initial mainscreen object 
        mainScreen = new MainScreen();
    }

    public void startApp() 
    { 
        // startApp runs on first launch and on every resume. started keeps the game thread from
        // being started twice.
        if(!GameState.paused)
        {
            // pauseApp does not pause while a purchase or upload is open: the thread keeps running
            if(!started)
            {
                started = true;
                canvas.start(); 
            }
        }
        else 
        {
            canvas.showNotify();
        }
    }

    public void pauseApp() 
    { 
        if(!GameState.paused)
        {
            canvas.hideNotify();
        }
    }

    public void destroyApp(boolean unconditional)
    {
        // The canvas thread is stopped before the platform is told the MIDlet is destroyed.
        canvas.stop();      
        notifyDestroyed();
    }
}
