/*
 * Hands out three commons-logging loggers for debug, query and statistics output, each either a
 * logger named after the class or the shared "rolling" project logger. The getters return null
 * until the matching setter has run, and setLoggerName must come before the setters to change the
 * names they use.
 */
package net.garrilio.engine.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WriteLogService {
    public static final String QUER = "quer";
    public static final String STAT = "stat";
    public static final String DEBU = "debu";
    public static final String DOT = ".";
    
    public static final String sysname = "rolling";
    protected Log projectlog = LogFactory.getLog(sysname);
    /**
     * Defaults to the runtime subclass's simple name, so subclasses get their own logger names.
     */
    protected String classname = this.getClass().getSimpleName();
    protected Log debulog = null;
    protected Log querlog = null;
    protected Log statlog = null;
    
    public void setLoggerName(String loggerName) {
        this.classname = loggerName;
    }
    
    public void setDebu(boolean debu){
        if(debu){
            this.debulog = LogFactory.getLog(this.classname);
        }else{
            this.debulog = projectlog;
        }
    }
    
    public void setQuer(boolean quer){
        if(quer){
            // With class name "OrderService", true gives logger "OrderService.quer"; false reuses
            // the shared project logger.
            this.querlog = LogFactory.getLog(this.classname + DOT + QUER);
        }else{
            this.querlog = projectlog;
        }
    }
    
    public void setStat(boolean stat){
        if(stat){
            this.statlog = LogFactory.getLog(this.classname + DOT + STAT);
        }else{
            this.statlog = projectlog;
        }
    }
    
    public Log getDebuLogger(){
        return this.debulog;
    }
    
    public Log getQuerLogger(){
        return this.querlog;
    }
    
    public Log getStatLogger(){
        return this.statlog;
    }
}
