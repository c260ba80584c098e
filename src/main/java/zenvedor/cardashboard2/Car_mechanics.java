/*
 * Simulates a car engine's rpm, speed and gear as a state machine, and can drive a looping base
 * sound and throttle sound whose pitch and volume follow the smoothed rpm. Each frame, runCarSound
 * or runCarNoSound advances state st (0 start, 1 wait, 21 fade in, 2 running, 3 slowing down, 4
 * cooldown, 5 idle) and marsh(up) changes rpm, speed and gear. setMachineOn starts or stops the
 * cycle, and getRpm and getVel read the smoothed values. runCarSound needs a throttle sound loaded
 * by setSounNr before state 1 starts its loops, since the constructor loads only the start and
 * engine sounds.
 */
package zenvedor.cardashboard2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;

class Car_mechanics {

    private Sound start;
    private Sound base;
    private Sound throttle; //sound de acceleratie

    /**
     * Ids returned by loop; 0 means no loop was started, and state 1 resumes both loops only when
     * both ids are above 1.
     */
    private long baseId;
    private long throttleId;
    private float pitch, pitch_throttle;
    private float volb, volth;
    /**
     * Per-call decrements captured when shutdown begins: 1.5% of each pitch and 3% of rpm, so rpm
     * reaches 0 in about 34 calls.
     */
    private float p1_mem, p2_mem, rpm_mem;

    private int st = 0;//stare generala

    /**
     * Current gear 0..5, used as index into maxs, th_up and the dt_v tables.
     */
    private int marsh = 0;

    private boolean aut = true;

    private boolean machineOn;

    /**
     * Speed per rpm for each gear, since vel = multip * rpm; in gear 5 at rpm 1 vel is 1.0.
     */
    private float[] maxs = { 0.0001f, 0.26666f , 0.40000f , 0.53333f , 0.733333f , 1.0f };
    /**
     * Automatic upshift speed for each gear; from gear i it shifts down when vel falls below
     * th_up[i-1].
     */
    private float[] th_up = {0.00005f, 0.23333f , 0.366666f , 0.483333f , 0.66666f };
    /**
     * Per-gear scale of rpm change, so rpm climbs fastest in low gears.
     */
    private float[] dt_v_up ={2.0f, 1.2f, 0.5f,  0.3f, 0.13f, 0.07f};
    private float[] dt_v_down ={2.0f, 1.2f, 0.5f,  0.35f, 0.18f, 0.12f};

    private float vel; //viteza reala dupa motor
    private float rpm; //turatia reala
    private float rpm_old;
    private float smoothrpm; //turatia filtrata
    private float svel; //viteza filtrata
    private float multip; //factor viteza / rpm

    private float drpm; //rpm-rpmold

    private boolean canStartMachine = true; //pot porni cand alte sunete inchise
    private boolean isShutdown = true; //daca e in stop total

    /**
     * Millisecond timestamp for the timed waits in states 1, 3 and 4.
     */
    private long t_0;

    /**
     * Leaves throttle null until setSounNr loads one.
     */
    Car_mechanics()
    {
        start=Gdx.audio.newSound(Gdx.files.internal("start.wav"));
        base=Gdx.audio.newSound(Gdx.files.internal("engine.wav"));

    }

    /**
     * Advances one step per call; gas tells whether the accelerator is held.
     */
    void runCarSound(boolean gas) 
    {
    	// Updated on every call so the running state sees rpm change since the previous call.
    	drpm();

        switch(st)
        {
            case 0: //porneste masina
                start.play(1);
                t_0=System.currentTimeMillis();
                volb=0.0f;
                volth=0.0f;
                pitch=0.99f;
                pitch_throttle=0.51f;
                multip=maxs[1];

                st=1;
                break;

            case 1://waiting for start
                // After 850 ms the engine catches at idle rpm 0.13.
                if (System.currentTimeMillis()>t_0+850) {
                    rpm = 0.13f;
                    vel = 0.00003f;
                }
                if (System.currentTimeMillis()>t_0+1400) //loop throttle
                {
                    // Loops paused at the end of state 3 are resumed rather than started again.
                    if(baseId>1 && throttleId>1) {
                        base.resume(baseId);
                        throttle.resume(throttleId);
                        base.setPitch(baseId, pitch);
                        throttle.setPitch(throttleId, pitch_throttle);
                        base.setVolume(baseId, volb);
                        throttle.setVolume(throttleId, volth);
                    }
                    else  {
                        baseId=base.loop(volb, pitch,0.0f);
                        // The loop that setSounNr started is replaced, not left playing beside it.
                        throttle.stop(throttleId);
                        throttleId=throttle.loop(volth, pitch_throttle,0.0f);
                    }
                    st=21;
                }
                break;

            case 21:
                // Base volume rises 0.03 per call, about 34 calls from 0 to 1.
                if(volb<1) {
                    base.setVolume(baseId, volb);
                    volb=volb+0.03f;
                }
                else st=2;
                break;

            case 2: //running
                //base
                if(pitch!=1) pitch=smoothrpm+0.869f;
                //throttle
                if(pitch_throttle!=1) pitch_throttle = smoothrpm * 1.48f * smoothrpm + 0.51f;

                // Pitch follows smoothrpm: at idle 0.13 base is 0.999 and throttle
                // 0.13*1.48*0.13+0.51 = 0.535; at rpm 1 they are 1.869 and 1.99.
                base.setPitch(baseId, pitch);
                throttle.setPitch(throttleId, pitch_throttle);

                //volume
                if (gas)
                {
                    // Gas held and rpm not falling by more than 0.04 per call gives full throttle
                    // over a half-volume base; a sharp drop, as at an upshift, mutes both.
                    if(drpm >= -0.04f && volth<1)
                    {
                        volth = 1;
                        volb = 0.5f;
                    }
                    else if (drpm < -0.04f)
                    {
                        volth = 0;
                        volb = 0;
                    }
                    throttle.setVolume(throttleId, volth);
                    base.setVolume(baseId, volb);
                }
                else {
                    // Without gas the throttle fades 0.005 per call toward 65% of smoothrpm while
                    // the base returns toward full.
                    if(volth >0.65f * smoothrpm) {
                        volth = volth - 0.005f;
                        throttle.setVolume(throttleId, volth);
                    }
                    if(volb <0.995f) {
                        volb=volb+0.005f;
                        base.setVolume(baseId, volb);
                    }
                }

                 // Shutdown is only noticed here, after the fade in, and blocks restarting until
                 // cooldown ends.
                 if(!machineOn) //daca s-a oprit dar nu s-a terminat sunetul...
                {
                    canStartMachine = false;
                    st=3;
                    p1_mem=pitch*0.015f;
                    p2_mem=pitch_throttle*0.015f;
                    rpm_mem=rpm*0.03f;
                }

                break;

            case 3: //se opreste incet
                marsh=0;
                pitch -= p1_mem;
                pitch_throttle -= p2_mem;
                if(rpm>0) rpm-=rpm_mem; else rpm=0;
                multip=maxs[1];
                vel=multip*rpm;

                base.setPitch(baseId, pitch);
                throttle.setPitch(throttleId, pitch_throttle);

                // Volumes only fade once pitch has dropped below 0.5.
                if(pitch < 0.5f) {
                    volb = volb - 0.06f;
                    volth = volth - 0.06f;
                    base.setVolume(baseId, volb);
                    throttle.setVolume(throttleId, volth);
                }
                // Pausing rather than stopping keeps the ids valid for the resume in state 1.
                if(volb <= 0){
                    base.pause(baseId); //pauza
                    throttle.pause(throttleId);
                    // Gas held at shutdown leaves the throttle louder than the base; a loop that
                    // setSounNr starts while stopped has to be silent.
                    volth = 0;
                    rpm = 0;
                    smoothrpm = 0;
                    vel = 0;
                    svel = 0;
                    st=4;
                    t_0=System.currentTimeMillis();
                }
                break;

            case 4: //waiting stop
                // A 500 ms cooldown before a restart is accepted.
                if (System.currentTimeMillis() > t_0 + 500) {
                    canStartMachine = true;
                    isShutdown = true;
                    st=5;
                }
                break;
            case 5: //waiting to start
                break;
        }

    }

    private void pauseSound()
	{
        // Pauses only when both loops have ids and both sounds are loaded.
        if(baseId!=0 && throttleId!=0 && base!=null && throttle!=null) {
            base.pause(baseId);
            throttle.pause(throttleId);
        }
    }


    /**
     * Same timing as runCarSound without audio; there is no fade-in state, and stopping ends after
     * a fixed 1000 ms instead of when volume reaches 0.
     */
    void runCarNoSound()
    {
        drpm();
        switch(st)
        {
            case 0: //porneste masina
                t_0=System.currentTimeMillis();
                multip=maxs[1];
                st=1;
                break;

            case 1://waiting for start
                if (System.currentTimeMillis() > t_0 + 850) {
                    rpm = 0.13f;
                    vel = 0.00003f;
                }
                if (System.currentTimeMillis() > t_0 + 1400) 
                    st = 2;
                break;

            case 2: //running
                if (!machineOn) //daca s-a oprit
                {
                    canStartMachine = false;
                    t_0=System.currentTimeMillis();
                    rpm_mem=rpm*0.03f;
                    st = 3;
                }
                break;

            case 3: //se opreste incet
                marsh=0;

                // The same 3%-of-start decrement as the sound path.
                if(rpm > 0) rpm-=rpm_mem; else rpm=0;
                multip=maxs[1];
                vel=multip*rpm;

                if(System.currentTimeMillis()>=t_0+1000) {
                    rpm = 0;
                    smoothrpm = 0;
                    vel = 0;
                    svel = 0;
                    st = 4;
                    t_0 = System.currentTimeMillis();
                }
                break;

            case 4: //waiting stop
                if (System.currentTimeMillis() > t_0 + 500) {
                    canStartMachine = true;
                    isShutdown = true;
                    st = 5;
                }
                break;

            case 5: //wait start
                
                break;

        }

    }

    /**
     * Change of smoothed rpm since the previous call; rpm_old is written only here.
     */
    private void drpm()
    {
        drpm=smoothrpm-rpm_old;
        rpm_old=smoothrpm;
    }

    /**
     * Goes straight to state 5, skipping the fade out and the cooldown; both volumes end at 0, as
     * after a fade out.
     */
    void fastshutdown()
    {
        pauseSound();
        volb = 0;
        volth = 0;
        machineOn = false;
        marsh = 0;
        rpm = 0;
        smoothrpm = 0;
        vel = 0;
        svel = 0;
        t_0 = System.currentTimeMillis();
        // Set at once, so setMachineOn(true) can restart without the 500 ms cooldown.
        canStartMachine = true;
        isShutdown = true;
        st=5;
    }

    /**
     * In manual mode marsh() compares this with oldmarsh to tell an upshift from a downshift.
     */
    void setMarsh(int marsh)
    {
        this.marsh=marsh;
    }

    int getMarsh()
    {
        return this.marsh;
    }

    void setAut(boolean aut)
    {
        this.aut=aut;
    }

    boolean getAut()
    {
        return aut;
    }

    /**
     * Ignored while starting to fade in or stopping; turning on restarts at state 0 only after
     * cooldown, and turning off is acted on by the running state.
     */
    void setMachineOn(boolean machineOn)
    {
        if(st!=3 && st!=4 && st!=21) {
            this.machineOn = machineOn;
            if (machineOn && canStartMachine) {
                isShutdown = false;
                st = 0;
            }
        }
    }

    boolean getMachineOn()
    {
        return this.machineOn;
    }

    /**
     * Gear at the end of the previous marsh call.
     */
    private int oldmarsh;
    //turatie
    void marsh(boolean up)
    {
        // Moves rpm up or down by frame time, shifts gears, then derives speed and the smoothed
        // values.
        float dt;
        // Rpm and gears are frozen while starting, stopping or cooling down.
        if(st!=3 && st!=1 && st!=4) {

            // Half the frame time; frames longer than 0.2 s use a fixed 0.02 so a stall does not
            // jump rpm.
            dt = 0.5f*Gdx.graphics.getDeltaTime();
            if(dt > 0.1f) dt=0.02f;
            if (up)
                dt = dt * dt_v_up[marsh];
            else
                dt = dt * dt_v_down[marsh];

            // Above 0.5 the rise slows: at rpm 0.9 the step is multiplied by 1 - 0.4*1.5 = 0.4.
            if (up && rpm < 1f) {
                if(rpm>1f) rpm =1f; else
                if(rpm>0.5f) rpm = rpm + dt * (1f - (rpm - 0.5f) * 1.5f); else
                    rpm = rpm + dt;
            }else
            if(!up && rpm > 0.13f) { //freana motorul?
                // Below 0.25 the fall slows near idle: divisor 5.5 - 18*rpm is 1 at 0.25 and 3.16
                // at 0.13.
                if(rpm<0.13f) rpm=0.13f; else
                if(rpm>0.5f) rpm = rpm - dt * 0.8f * (1f - (rpm - 0.5f) * 1.5f); else
                if(rpm<=0.25f) rpm = rpm - dt  * 0.8f / (5.5f - rpm * 18f); else
                    rpm = rpm - dt * 0.8f;
            }

            if (aut) { //auto. schimb viteza singura
                if (marsh != 5) {
                    // Gas in neutral engages first gear at idle.
                    if (marsh == 0 && rpm > 0.13f && up) { //prima
                        marsh = 1;
                        multip = maxs[1];
                        rpm = 0.13f;
                        vel = 0.01f;
                    }
                    // rpm is rescaled so vel stays the same: gear 1 at rpm 0.875 gives vel 0.2333,
                    // shifting to gear 2 at rpm 0.2333/0.4 = 0.583.
                    if (vel >= th_up[marsh]) {
                        multip = maxs[marsh + 1];
                        rpm = vel / (maxs[marsh + 1]) + 0.00001f;
                        marsh++;
                    }
                }

                // A downshift rescales rpm the same way to keep vel steady.
                if (marsh != 0 && vel < th_up[marsh - 1]) {
                    multip = maxs[marsh - 1];
                    rpm = vel / (marsh == 1 ? maxs[1] : maxs[marsh - 1]) - 0.00001f;
                    marsh--;
                }
                oldmarsh=marsh;
            }
            else { //schimb viteza manual
                // Positive dm is an upshift, negative a downshift, zero no shift.
                int dm = marsh - oldmarsh;
                oldmarsh=marsh;

                if (dm>0) { //up
                    multip = maxs[marsh];
                    rpm = vel / maxs[marsh] + 0.00001f;
                    if(rpm < 0.13f) rpm=0.13f;
                } else if(dm<0){ //down
                    multip = maxs[marsh];
                    rpm = vel / (marsh==0?maxs[1] : maxs[marsh]) - 0.00001f;
                    if(rpm > 1f) rpm = 1f;
                };

            }

        }

        // Automatic mode drops to neutral when rpm falls below idle in first gear.
        if(rpm < 0.13f && marsh==1 && aut) marsh=0;
        // In neutral without gas the car creeps at a fixed tiny speed.
        if(marsh == 0 && !up) vel=0.00003f; else
              vel = multip * rpm;
        // In neutral the first-gear ratio applies at idle, while revving uses the near-zero
        // maxs[0] so the car barely moves.
        if (rpm <= 0.13f && marsh == 0) multip=maxs[1];
        if (rpm > 0.13f && marsh == 0)  multip=maxs[0];

        // Exponential smoothing; a jump of rpm from 0 to 1 shows as 1 - 0.8^5 = 0.67 after five
        // calls.
        smoothrpm=0.8f*smoothrpm+0.2f*rpm;
        svel=0.8f*svel+0.2f*vel;
    }

    boolean isShutDown()
    {
        return isShutdown;
    }

    float getRpm()
    {
        return smoothrpm;
    }

    float getVel()
    {
        return svel;
    }

    int getState()
    {
        return st;
    }

    /**
     * Stops and disposes the old throttle, then loads sound 1, 2 or 3 and loops it at the current
     * volume and pitch; any other number leaves throttle null.
     */
    void setSounNr(int soundNr)
    {
        if(throttle!=null) {
            throttle.stop();
            throttle.dispose();
            throttle=null;
        }

        switch (soundNr)
        {
            case 1:
                throttle=Gdx.audio.newSound(Gdx.files.internal("throttle1.ogg"));
                throttleId=throttle.loop(volth, pitch_throttle,0.0f);
            break;

            case 2:
                throttle=Gdx.audio.newSound(Gdx.files.internal("throttle2.ogg"));
                throttleId=throttle.loop(volth, pitch_throttle,0.0f);
            break;

            case 3:
                throttle=Gdx.audio.newSound(Gdx.files.internal("throttle3.ogg"));
                throttleId=throttle.loop(volth, pitch_throttle,0.0f);
            break;
        }
    }

}
