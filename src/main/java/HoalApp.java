/*
 * Static platform layer for a MIDP game, covering screen and view size, soft-key commands,
 * key-code translation, save slots in a record store, localized strings and sound triggers.
 * saveData and loadData open the record store, read an in-memory header and close the store again.
 * The header holds magic bytes, a slot count low byte first, then one record id per slot, low byte
 * first. getBabbleString serves ids 0–2 from sysStrings, 3–10 from localizedStrings and the rest
 * from a binary blob that initBabble must load first. Most state lives in static fields shared
 * with AppRunner, which holds the canvas and a pointer back to the owning instance.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The instance methods are hooks with empty or minimal bodies, to be overridden by a derived
 * implementation, as setOwner's comment describes; all shared state is static and reached by class
 * name.
 */
public class HoalApp
{
    static final boolean rowFlagsA[] = {true, false, true, true, true, true, false};
    static final boolean rowFlagsB[] = {false, false, false, true, false, false, false};
    
    /**
     * Set by the first constructor call only; later instances leave it and the screen size
     * untouched.
     */
    public static HoalApp instance = null;
    
    /**
     * Screen size read from the canvas in the constructor; clipOrFill clamps every rectangle
     * against these two values.
     */
    static int screenHeight = 0;
    static int screenWidth = 0;
    /**
     * syncViewSize copies the screen size here, so the view covers the whole screen.
     */
    static int viewHeight = 0;
    static int viewWidth = 0;

    static int counter = 0;

    static private long startTime = -1;

    static AlertType sound2Type = AlertType.INFO;
    static AlertType sound1Type = AlertType.INFO;


    static boolean logEnabled = true;
    static boolean paused = false;
    static boolean suspended = false;
    static boolean initialized = false;

    // Platform key codes for the directional and fire keys
    static int keyUp = -1;
    static int keyLeft = -3;
    static int keyRight = -4;
    static int keyDown = -2;
    static int keyFire = -5;

    static boolean ready = false;
    static boolean running = true;
    static long timestamp = 0;

    /**
     * In-memory copy of the save header record. Bytes 0–5 hold 'HoalHd' and bytes 6–7 hold the
     * slot count, low byte first. Then come four bytes per slot with that slot's record id, low
     * byte first, where all 0xFF (read back as -1) marks an empty slot. Null until readSaveHeader
     * or createSaveHeader fills it.
     */
    static byte saveHeader[] = null;
    /**
     * Set by setSlotValue; saveData writes the header back to the store whenever this is true.
     */
    static boolean headerDirty = false;

    /**
     * Null outside an openRecordStore/closeRecordStore pair; each save and load opens and closes
     * it.
     */
    static RecordStore recordStore = null;
    /**
     * Number of records seen when the store was last opened; readSaveHeader treats zero or less as
     * having no header.
     */
    static int recordCount = 0;
    // 0x6FFFFFFF marks that the record id of the save header is not known yet
    static int headerRecordId = 0x6FFFFFFF;

    /**
     * Command type and priority used when activateCommandBar builds the left and right soft-key
     * commands.
     */
    static int softKey1Type = Command.OK;
    static int softKey2Type = Command.SCREEN;
    static int softKey1Priority = 1;
    static int softKey2Priority = 2;
    /**
     * True once a bar with both labels null has been requested, so a repeated blank request
     * returns early.
     */
    static boolean commandBarBlank = false;

    static Command softKey1Command = null;
    static Command softKey2Command = null;

    /**
     * Optional table of device key codes read by mapKeyCode at indices 1–6 and 8; while null, key
     * codes pass through unchanged.
     */
    static short keyCodeMap[] = null;

    public static int languageIndex = -1;
    public static int dialectIndex = -1;

    public static int[] pixelBuffer = null;
    public static byte[] imageData = null; 

    static boolean musicEnabled = true;
    static boolean noUpsell = false;

    static byte[] loadBuffer = null;
    static int appState = 0;



    private static String textCache = null;
    private static int textCacheId = -1;
    private static int textOffset = 0;
    private static int textLength = 0;
    private static char firstChar = 'A';
    private static int charTableSize = 256;
    private static byte[] charTable = null;


    private static int lastIndex = -1;

    static boolean fadeActive = false;
    static boolean dirtyFlag = false;

    static int []tempInts= new int[4];
    /**
     * One flag per entry of localeCodes, filled by detectLocale; enabledLocaleCount holds how many
     * are set.
     */
    static boolean localesEnabled[];

    static int enabledLocaleCount;
    static boolean matchedEnUsVariant = false;

    /**
     * Whole string blob loaded by initBabble; babbleStream reads it from the start for each
     * lookup.
     */
    static byte[] babbleData;

    /**
     * Index into localeCodes and column of localizedStrings, set by initBabble with the 0x8000
     * flag bit removed.
     */
    static byte localeIndex = 0;
    protected static DataInputStream babbleStream;

    static boolean soundEnabled = true;

    static private byte recordChunk[] = null; 

    static String resourceList[] = null; 


    static int pendingSound = -1; 
    /**
     * Earliest time in milliseconds at which playSound accepts another request; -1 means nothing
     * has been requested yet.
     */
    static long nextSoundTime = -1; 
    static final AlertType alertTypes[] = 
    {  
        AlertType.INFO,
        AlertType.WARNING,
        AlertType.ERROR,
        AlertType.ALARM,
        AlertType.CONFIRMATION,
    };

    /**
     * The order here fixes each language's column in localizedStrings and the suffix of the babble
     * resource name.
     */
    public static final String localeCodes[] = { "en-GB", "fr-FR", "de-DE", "it-IT", "es-ES", };

    /**
     * Returned by getBabbleString for ids 0 to 2.
     */
    static String sysStrings[] = { 
        "© 2008 Sample Studio Ltd.",  
        "www.sample-studio.example",  
        "v",                     
    };

    /**
     * Row is the string id minus 3 (ids 3 to 10) and column follows localeCodes; row 0 names each
     * language in its own tongue.
     */
    static final String[][] localizedStrings = 
    { 
        { "ENGLISH", "FRANÇAIS",    "DEUTSCH",     "ITALIANO",  "ESPAÑOL" },
        { "Loading",        "Chargement",   "Lädt",     "Caricamento...",  "Cargando"},    
        { "Game Suspended\n\nPress 'Continue' to resume.", "Partie interrompue\n\nTape 'Continuer' pour reprendre.", "Spiel unterbrochen\n\nDrück 'Weiter' zum Fortsetzen.", "Partita sospesa\n\nPremi 'Continua' per riprendere il gioco.", "Juego en pausa.\n\nPulsa 'Continuar'." },
        { "Press Any Key",        "Tape une touche",   "Taste drücken",     "Premi un tasto ",  "Pulsa una tecla"},        
        { "To Continue",    "pour Continuer",   "Zum Fortsetzen",     "per continuare",  "para continuar" },
        { "Tap Screen",     "Touche l'écran",  "Screen berühren",     "Tocca lo schermo",  "Toca la pantalla"},        
        { "SELECT",         "SÉLECT.",          "WÄHLEN",             "SELEZ.", "ELEGIR"},
        { "EXIT",       "QUITTER",             "BEENDEN",            "ESCI", "SALIR"},  

    }; 


   // timer methods
   static void markTime()
   {
      // Stores the current time in the field AppRunner reads as its timer start.
      AppRunner.timerStart = System.currentTimeMillis(); 
   }
 
   /**
    * Only the first instance registers itself and measures the screen. AppRunner.instance must
    * already be set, because the canvas is queried for its size straight away.
    */
   public HoalApp()
   {
        logMessage (2,"HOALApp.paint()");
        if( HoalApp.instance == null ) {
            HoalApp.instance = this;

            AppRunner canvas = getGameCanvas();

             // A provisional 128x140 size is copied into the view first, then replaced by the
             // canvas's real width and height and copied again.
             screenHeight = 140;
             screenWidth = 128;
             HoalApp.refreshViewSize();
             screenHeight = canvas.getHeight();
             screenWidth = canvas.getWidth();
             logMessage (5,"screen size from getWidth/getHeight: "+screenWidth+","+screenHeight);
             HoalApp.refreshViewSize();
       }
    }

    static void  refreshViewSize()
    {
        syncViewSize();
    }

    void setInitializeFinished(boolean state) 
    {
         
    }
              
    // GAME LIFE CYCLE OVERIDES
    void updateTick( boolean state )
    {   
    }
    
    void keyPressed(int keyCode)
    {   
        
    }
   
    void keyReleased(int keyCode)
    {   
        

    }
    
    protected void penDown(int x, int y)
    {
        
    }

    
    protected void penMove(int x, int y)
    {
        
    }
    
    protected void penUp(int x, int y)
    {
        
    }    
    

    // utility methods    
    static AppRunner getGameCanvas()
    {
        return AppRunner.instance;
    }
   
    // accessor methods
    int getViewHeight()
    {
        return viewHeight;
    }
   
    int getViewWidth()
    {
        return viewWidth;
    }
    
     
    //this is our way of giving the AppRunner a pointer to 'us' .. the HoalApp derived implementation . 
    static void setOwner(HoalApp owner)
    {
        AppRunner.owner = owner;
    }

    void frame()
    {
      logMessage (2, "HOALApp.frame()");
    }

    void update(Graphics grf)
    {

    }
    

  // LIFE CYCLE
    int initialize()
    {
        logMessage (2, "HOALApp.initApp()");
        return 20;
    }

    void shutdown()
    {
        
    }

    void pauseGame()
    {
        
    }

    void setActive(boolean state)
    {

    }
    
    static boolean isSilenced( String name )
    {
        return false;
    }

    static void collectGarbage()
    {
        // Requests a collection, then calls idle, whose body is empty here.
        System.gc();
        idle();
    }

    
    /**
     * Returns the slot's record id by ORing its four header bytes, low byte first. For slot 1 the
     * entry starts at byte 8+4=12: bytes 05 00 00 00 give id 5, and FF FF FF FF give
     * 255|255<<8|255<<16|255<<24 = -1, an empty slot. Returns 0 when no header can be read and -1
     * for a slot at or past the slot count.
     */
    static int getSlotRecordId(int slot)
    {
        // readSaveHeader opens the store and leaves it open; the caller is responsible for closing
        // it.
        if (saveHeader == null) {
            readSaveHeader();
        }

        if (saveHeader == null)return 0;

        if (slot < getSlotCount()) {
            int start = 8 + (slot << 2);
            int iRet = 0;
            for (int i = 0; i < 4; i++) {
                iRet |= (toUnsigned(saveHeader[start + i]) << (i << 3));
            }

            return iRet;
        }

        return -1;
    }
    
    
    /**
     * Writes a record id into the slot's four header bytes, low byte first; for example, record
     * 258 (0x0102) becomes 02 01 00 00. Returns false when no header exists or the slot is past
     * the count.
     */
    static boolean setSlotValue(int slot, int record)
    {
        if (saveHeader == null) {
            readSaveHeader();
        }

        if (saveHeader == null) return false;

        if (slot < getSlotCount()) {
            int start = 8 + (slot << 2);
            for (int i = 0; i < 4; i++) {
                saveHeader[start + i] = toSignedByte((record >> (i << 3)) & 0x00FF);
            }
            // Only the in-memory header changes here; it reaches the record store only when
            // storeSaveHeader runs, which saveData does when this flag is set.
            headerDirty = true;
            return true;
        }

        return false;
    }
    
    /**
     * Maps a byte to 0–255, e.g. -1 becomes 255 and -128 becomes 128.
     */
    static short toUnsigned(byte b)
    {
    
        short signed = b;
        if (signed < 0) signed += 256;
    
        return signed;
    }
    
    
    /**
     * Reverse of toUnsigned for inputs 0–255: 255 becomes -1, 128 becomes -128, and values up to
     * 127 stay as they are.
     */
    static byte toSignedByte(int value)
    {

        int unsigned = value;
        if (unsigned > 0x007F) unsigned -= 256;

        return (byte) unsigned;
    }              

    
    /**
     * Slot count from bytes 6 and 7, low byte first, so 03 00 gives 3. Returns 0 when no header
     * exists, which makes saveData and loadData reject slot 0 and above.
     */
    static int getSlotCount()
    {
        if (saveHeader == null)
            readSaveHeader();

        if (saveHeader == null) return 0;

        return (toUnsigned(saveHeader[6]) + (toUnsigned(saveHeader[7]) << 8));
    }

    
    /**
     * Builds a fresh header with every slot empty and writes it, then closes the store; 3 slots
     * give 8+3*4 = 20 bytes. A header must exist before saveData will accept any slot.
     */
    static boolean createSaveHeader(int slotCount)
    {
        openRecordStore();
        if (recordStore == null) return false;

        saveHeader = new byte[ 8 + (slotCount << 2) ];

        // HoalHd
        saveHeader[0] = 'H';
        saveHeader[1] = 'o';
        saveHeader[2] = 'a';
        saveHeader[3] = 'l';
        saveHeader[4] = 'H';
        saveHeader[5] = 'd';

        // Only the low 16 bits of slotCount are kept in these two bytes.
        saveHeader[6] = toSignedByte(slotCount & 0x00ff);
        saveHeader[7] = toSignedByte(((slotCount >> 8) & 0x00ff));

        for (int index = 8; index < saveHeader.length; index++) {
            saveHeader[index] = (byte) (0xFF);
        }

        boolean stored = storeSaveHeader();
        closeRecordStore();

        return stored;
    }           

    
    /**
     * Adds, replaces or deletes the slot's record. An empty slot given data gets a new record
     * whose id goes into the header, and a filled slot is overwritten. A filled slot given null is
     * deleted and marked -1, while null for an empty slot changes nothing. Returns false for a
     * slot past the count, a missing store or any record store exception.
     */
    static boolean saveData(int slot, byte[] pData)
    {
        logMessage (0, "static boolean saveData("+slot+", "+pData+")");
        openRecordStore();
        // Runs after openRecordStore so that getSlotCount can read the header.
        if (slot >= getSlotCount()) {
            logMessage (0, "Trying to write to save slot "+slot+", but not that many slots allocated!");
            closeRecordStore();
            return false;
        }
        if (recordStore == null) {
            logMessage (0, "Trying to write to save slot but (iRecordStore==null) ");
            return false;
        }
        int id = getSlotRecordId(slot);
        boolean bRval = true;
        try{
            if (id == -1) {
                if (pData != null) setSlotValue(slot, recordStore.addRecord(pData, 0, pData.length));
            }
            else {
                if (pData == null) {
                    recordStore.deleteRecord(id);
                    setSlotValue(slot, -1);
                }
                else recordStore.setRecord(id, pData, 0, pData.length);
            }
            
            // headerDirty is raised by setSlotValue in either branch above, so a new or deleted
            // record's id reaches the stored header here.
            if (headerDirty) {
                bRval = storeSaveHeader();
            }
        } 
        catch (Exception e){
            bRval = false;
            logMessage (0, "Trying to write slot "+slot+", EXCEPTION "+e);              
        }
        closeRecordStore();
        return bRval;
    }

    
    /**
     * Returns the slot's record bytes, or null for a slot past the count, an empty slot (id -1), a
     * missing store or a read exception.
     */
    static byte[] loadData(int slot)
    {
        logMessage (0, "static byte[] loadData("+slot+")");    
        openRecordStore();
        if (slot >= getSlotCount()) {
            logMessage (0, "Trying to read slot "+slot+", but not that many slots allocated!");    
            closeRecordStore();
            return null;
        }
        if (recordStore == null) {
            logMessage (0, "Trying to read slot but (iRecordStore==null) ");  
            return null;
        }
        int id = getSlotRecordId(slot);
        if (id==-1) logMessage (0, "Trying to read slot "+slot+", but no save data"); 
        byte pData[] = null;
        if (id != -1) {
            try {
                pData = recordStore.getRecord(id);
            } 
            catch (Exception e){
                logMessage (0, "Trying to read slot "+slot+", EXCEPTION "+e);
                pData = null;
            }
        }
        closeRecordStore();
        return pData;
    }

    /**
     * The field is cleared only when closing succeeds; after an exception the old reference stays
     * and the next openRecordStore reuses it.
     */
    static void closeRecordStore()
    {   
        logMessage (0, "closeRecStore");
        try {
            if(recordStore != null) recordStore.closeRecordStore();
            recordStore = null;
        }
        catch(Exception e) {
            logMessage (2, "closeRecStore FAILED "+e);
        }
    }

    /**
     * Does nothing while a store is open, so the nested calls from readSaveHeader and
     * storeSaveHeader share the store opened by saveData or loadData.
     */
    static void openRecordStore()
    {
        if (recordStore == null) {
            try{
            
                String saveName ="CQSAVEDATA";
                
                logMessage (0,"openRecStore about to call RecordStore.openRecordStore, saveName = " +saveName);
                // The store is created if it does not exist; recordCount is set only when a store
                // is opened, and readSaveHeader relies on it.
                recordStore = RecordStore.openRecordStore(saveName, true);
                logMessage (0,"past the call to RecordStore.openRecordStore");
                if(recordStore!=null) {
                    recordCount = recordStore.getNumRecords();
                    logMessage (0,"openRecStore iRecordStoreCount = " + recordCount);    
                }
               else logMessage (0,"openRecStore iRecordStore is STILL null" );    
            } 
            catch (Exception e) {
                logMessage (0,"openRecStore FAILED = " + e);
            }    
   
        }
        else logMessage (0,"openRecStore iRecordStore wasn't null at the start" );    
    }
    
    /**
     * Returns false, with saveHeader null, when the store is missing or empty or no header record
     * is found. The first time, it scans the records and takes the first one that starts with
     * 'HoalHd'; after that it fetches the cached record id directly.
     */
    static boolean readSaveHeader()
    {
        openRecordStore();
        // Cleared first so that every failure path leaves no stale header behind.
        saveHeader = null;
        try {
            if (recordStore == null) {
                    logMessage (0, "readSaveHeader - iRecordStore - is null");
                    return false;
             }

            if (recordCount <= 0) {
                logMessage (0, "readSaveHeader - iRecordStoreCount - is "+recordCount);
                return false;
            }

            // The id found by the scan is cached in headerRecordId, so later calls skip the
            // enumeration.
            if (headerRecordId == 0x6FFFFFFF) {
                // search all records for the one starting with the header magic
                RecordEnumeration enumer = recordStore.enumerateRecords(null, null, false);
                
                do {
                    if (!enumer.hasNextElement()) {
                        enumer.destroy();
                        return false;
                    }
                    int index = enumer.nextRecordId();
                    byte[] store = recordStore.getRecord(index);

                    if((store.length > 4) && (store[0] == 'H') && (store[1] == 'o')
                         && (store[2] == 'a') && (store[3] == 'l')
                         && (store[4] == 'H') && (store[5] == 'd'))
                    {
                        headerRecordId = index;
                        saveHeader = store;
                     }
                } while (saveHeader == null);
                enumer.destroy();
            } 
            else {
                saveHeader = recordStore.getRecord(headerRecordId);
            }

            logMessage (0, "readSaveHeader - data is");   
            if ( saveHeader != null ) {
                for (int i = 0; i < saveHeader.length;i++) {
                    logMessage (0, "recordStoreHeader["+i+"]="+saveHeader[i]);  
                }
            }
            else logMessage (0, "recordStoreHeader null");  
            
            return true;
        }
        catch (Exception ex) {
            saveHeader = null;
            logMessage (2, "readSaveHeader() - FAILED "+ex);
            return false;
        }   
    }
    
    /**
     * Adds the header as a new record and caches its id when the id is not yet known, otherwise
     * overwrites the known record. saveHeader must be set before calling. Leaves the store open
     * for the caller to close.
     */
    static boolean storeSaveHeader()
    {
        openRecordStore();
        try {
            logMessage (0, "storeRMSHeader() - data is");   
            if ( saveHeader != null ) {
                for (int i = 0; i < saveHeader.length;i++) {
                    logMessage (0, "recordStoreHeader["+i+"]="+saveHeader[i]);  
                }
            }
            else logMessage (0, "recordStoreHeader null");  
            if ( recordStore != null ){
                if (headerRecordId == 0x6FFFFFFF) { 
                    headerRecordId = recordStore.addRecord(saveHeader, 0, saveHeader.length);
                }
                else {
                
                    recordStore.setRecord(headerRecordId, saveHeader, 0, saveHeader.length);
                }               
            }
            else { 
                logMessage (0, "storeRMSHeader - iRecordStore - is null");
                return false;
            }
            return true;
        }
        catch (Exception ex) {
            logMessage (0, "storeRMSHeader() - FAILED "+ex);        
            return false;
        }   
    }
    

    /**
     * Replaces both soft-key commands on the canvas. The old commands are removed first, then new
     * ones are added with the configured types and priorities, and a null label becomes a single
     * space so each soft key still gets a command. Returns without changes while the canvas does
     * not exist.
     */
    static void activateCommandBar(String leftLabel, String rightLabel)
    {
        // skip repeated requests for a blank command bar
        if( leftLabel == null && rightLabel == null ) {
            if( commandBarBlank ) 
                return;
            else
                commandBarBlank = true;
        }
        else 
            commandBarBlank = false;

        logMessage (4,"activateCommandBar("+leftLabel+","+rightLabel+")");
        AppRunner hc  = getGameCanvas();
        if(hc==null) {
            logMessage (4,"activateCommandBar - (hc==null) ");
            return;
        }
        
        if (softKey1Command != null) {
            logMessage (4,"hc.removeCommand(HOALSoftKey1Command), getLabel="+softKey1Command.getLabel());
            hc.removeCommand(softKey1Command);
            softKey1Command = null;
        }
    
        if (softKey2Command != null)  {
            logMessage (4,"hc.removeCommand(HOALSoftKey2Command), getLabel="+softKey2Command.getLabel());
            hc.removeCommand(softKey2Command);
            softKey2Command = null;
        }
        
        if(leftLabel==null) leftLabel=" ";
        
        logMessage (4,"HOALSoftKey1Command = new Command("+leftLabel+", SK_LEFT, SK_LEFT_PR);");
        softKey1Command = new Command(leftLabel, softKey1Type, softKey1Priority);
        hc.addCommand(softKey1Command);

        if(rightLabel==null) rightLabel=" ";
        logMessage (4,"HOALSoftKey2Command = new Command("+rightLabel+", SK_RIGHT, SK_RIGHT_PR);");
        softKey2Command = new Command(rightLabel, softKey2Type, softKey2Priority);
        hc.addCommand(softKey2Command);

        // The canvas is registered as its own listener each time, so soft-key presses reach it.
        hc.setCommandListener(hc);

    }    

    
    static void syncViewSize()
    {
        HoalApp.viewHeight = HoalApp.screenHeight;  HoalApp.viewWidth = HoalApp.screenWidth;
    }

    
    /**
     * Translates a device key code through keyCodeMap into this class's fixed codes: -1 up, -2
     * down, -3 left, -4 right, -5 fire, -6 and -7 the left and right soft keys. Entries are tested
     * in the order 1, 6, 2, 5, 8, 3, 4, so a code listed twice takes the earlier match. The map
     * needs at least nine entries, and unmatched codes return unchanged. Indices 1, 2, 5, 6 and 8
     * equal Canvas.UP, LEFT, RIGHT, DOWN and FIRE.
     */
    static int mapKeyCode(int keyCode)
    {
        int left = -3;
        int right = -4;
        int up = -1;
        int down = -2;
        int fire = -5;
        int softLeft = -6;
        int softRight = -7;
        
        if (keyCodeMap == null) {           
            logMessage (2, "autoPropKeyCode IS NULL");
            return keyCode;
        } 
        else {  
            logMessage (2, "autoPropKeyCode = ");  
            for (int i = 0; i < keyCodeMap.length; i++) {
                logMessage (2, "["+i+"]="+keyCodeMap[i]);   
            }
          
            if(  keyCode == keyCodeMap[1] ) {
                return up;
            }
            if ( keyCode ==  keyCodeMap[6] ) {
                return down;
            }
            if ( keyCode ==  keyCodeMap[2] ) {
                return left;
            }
            if ( keyCode ==  keyCodeMap[5] ) {
                return right;
            }
            if ( keyCode ==  keyCodeMap[8] ) {
                return fire; 
            }
            if ( keyCode ==  keyCodeMap[3] ) {
                 return softLeft;
            } 
            if ( keyCode ==  keyCodeMap[4] ) {
                return softRight;
            }         
            else {
                 return keyCode;
            }

        } 
    }
    
    
    /**
     * Codes -6 and -7 return 3 and 4 before anything else. When AppRunner.keyMode equals 4567 the
     * canvas maps the code itself. Otherwise codes -1 to -5 and keypad 2, 8, 4, 6, 5 give UP,
     * DOWN, LEFT, RIGHT and FIRE, '#' and '*' give GAME_D and GAME_C, and anything else gives 0.
     */
    static final int getGameActionCode(int keyCode)
    {
        if( keyCode == -6 ) return 3;
        if( keyCode == -7 ) return 4;

        if (AppRunner.keyMode == 4567) {
                return getGameCanvas().getGameAction(keyCode);
        } 
        else {
            int action = 0;

            switch (keyCode) {
                case  -1 :
                case '2' : action = Canvas.UP;     break;    // Game action UP
                case  -2 :
                case '8' : action = Canvas.DOWN;   break;    // Game action DOWN
                case  -3 :
                case '4' : action = Canvas.LEFT;   break;    // Game action LEFT
                case  -4 :
                case '6' : action = Canvas.RIGHT;  break;    // Game action RIGHT
                case  -5 :
                case '5' : action = Canvas.FIRE;   break;    // Game action FIRE
                case '#' : action = Canvas.GAME_D; break;
                case '*': action = Canvas.GAME_C;   break;
    
            }
            return action;
        }
    }
    
     
    public static String getString(int id)
    {    
        return HoalApp.getBabbleString(id);
    }         
         
    
    /**
     * Enables each locale whose code occurs anywhere in the HO-LangList property, and counts it.
     * Returns that locale's index when exactly one matched; otherwise it returns -1, enabling all
     * locales if none matched or the property is absent. Example: 'fr-FR,de-DE' enables 1 and 2
     * and returns -1, and 'en-US' alone enables index 0 through the English rule and returns 0.
     */
    public static int detectLocale()
    {
        logMessage (2, " checkForceLocale() A");
        collectGarbage();
        int maxCount = HoalApp.localeCodes.length;

        logMessage (2, " checkForceLocale() B "+maxCount); 
        collectGarbage();

        int i = 0;
        
        HoalApp.localesEnabled = new boolean[maxCount];        
        collectGarbage();
        HoalApp.enabledLocaleCount=0;
        int localeIdx = -1;

        // use the app property to set enabled locales based on a locale list
        String szLangList = HoalApp.getAppProperty("HO-LangList");
        
        logMessage (2, " checkForceLocale() C "); 
        if(szLangList!=null) {
         
            logMessage (2, " checkForceLocale() D "+szLangList); 
            for (i=0;i<maxCount;i++) {
                if( szLangList.indexOf( HoalApp.localeCodes[i] ) >= 0 ) {
                    localesEnabled[i] = true;
                    localeIdx = i;
                    HoalApp.enabledLocaleCount++;
                }
                else if(  (localeCodes[i].compareTo("en-GB")==0 && szLangList.indexOf("en-US")>=0)
                || (localeCodes[i].compareTo("en-US")==0 && szLangList.indexOf("en-GB")>=0)) {
                  matchedEnUsVariant = true; // matched through the other English variant
                  localesEnabled[i] = true;
                  localeIdx = i;
                  HoalApp.enabledLocaleCount++;
                }          

            }
                
        } 
        logMessage (2, " checkForceLocale() D "); 
        if(enabledLocaleCount==1) return localeIdx;

        logMessage (2, " checkForceLocale() E ");
        // if no locale from the list matched, just enable all
        if( HoalApp.enabledLocaleCount==0 ) {
            logMessage (2, " checkForceLocale() F "); 
            HoalApp.enabledLocaleCount = maxCount;
            for(i=0;i<maxCount;i++)
                HoalApp.localesEnabled[i] = true;
            logMessage (2, " checkForceLocale() G "); 
        }   
        
        return -1;
    }
    
    /**
     * Compares case-insensitively against localeCodes, using the device property
     * microedition.locale when localeName is null. An exact match returns its index, so 'de-de'
     * gives 2. Failing that, the first code with the same two leading letters is returned with
     * 0x8000 set, e.g. 'fr-CA' gives 1|0x8000 = 32769. Returns -1 when nothing matches or no
     * locale is known.
     */
    public static int findLocaleIndex(String localeName)
    {
        String l;
        int index = -1;
        try {
            if (localeName != null)
                l = localeName;

            else
                l = System.getProperty("microedition.locale");
        } catch (Exception e) {
            l = null;
        }
        if (l != null) {

            for (int i = 0; i < localeCodes.length; i++)
            {

                if ( localeCodes[i].toLowerCase().compareTo(l.toLowerCase()) == 0)
                {
                    index = i;
                    break;
                }
            }
            if ( index == -1 ) {
    
                // only the language part matches: flag the index with 0x8000
                for (int i = 0; i < localeCodes.length; i++)
                {
    
                    if ( localeCodes[i].toLowerCase().substring(0,2).compareTo(l.toLowerCase().substring(0,2)) == 0) {
                        return i | 0x8000;
                    }
                }            
            }
        }   


        return index;       
    }

    /**
     * Uses langIdx when it is zero or more; otherwise findLocaleIndex, falling back to 0 on no
     * match. Then loads the resource named basePath, a dot and the locale code, so index 2 opens
     * basePath + '.de-DE'. The resource begins with a big-endian int length followed by that many
     * bytes.
     */
    public static void initBabble(String basePath, String localeName, int langIdx)
    {
        logMessage(2, "bab_init(String szBin, String szLocale, int idxDialect)");
        idle();

        int idx = 0;
        try {
                                                                            
            if(langIdx >= 0) idx = langIdx;
            else {
                idx = findLocaleIndex(localeName);
                if (idx == -1) idx = 0;
            }

            
             
            // Masks off the 0x8000 language-only flag that findLocaleIndex may set.
            localeIndex = (byte)(idx&0x7fff);    
            
            InputStream in = Runtime.getRuntime().getClass().getResourceAsStream(basePath+"."+localeCodes[localeIndex]);                                             
            DataInputStream dis = new DataInputStream(in);
                                                
            int dataLength = dis.readInt();
            
            babbleData = new byte[dataLength];
            int bytesRead = 0;

            // read may return fewer bytes than asked, so the loop continues until the full length
            // has arrived.
            do {                                    
                bytesRead += dis.read(babbleData, bytesRead, dataLength-bytesRead);
            } while(bytesRead<dataLength);
            dis.close();
            
        } catch (IOException ex) { 
            logMessage(2,"ERROR: Couldn't load babble file." + ex); 
        }

        // A ByteArrayInputStream over the blob lets getBabbleString reset to byte 0 before each
        // lookup.
        babbleStream = new DataInputStream( new ByteArrayInputStream(babbleData) );       
        
        collectGarbage();
        logMessage(2,"bab_init DONE");
    }
    
    
    /**
     * Ids 3 to 10 take row id-3 of localizedStrings in the current locale's column. Larger ids
     * read entry id-11 of the int table at the blob's start; that value is skipped from just after
     * the entry, then 2 more bytes, before readUTF reads the string with its own length prefix.
     * Example: id 12 skips 4 bytes, reads the int at bytes 4–7, skips that many bytes plus 2, then
     * reads.
     */
    public static String getBabbleString(int i)
    {
        try {                                       
            if(i<=2) return HoalApp.sysStrings[i];
            else if(i<=10) return HoalApp.localizedStrings[i-3][localeIndex];
            else {
                i-=11;
                
                // the babble data starts with one int per string, giving the distance to that string
                babbleStream.reset();
                babbleStream.skip(i << 2);

                babbleStream.skip(babbleStream.readInt());
                babbleStream.skip(2);
                
                return babbleStream.readUTF();
            }
        } 
        catch(IOException e) {
            logMessage(2,"Couldn't find word " + i + " " + e);
            return null;
        }
    }


    /**
     * Reads a property from the running midlet, such as HO-LangList in detectLocale.
     */
    static String getAppProperty(String name)
    {
        return HOALMidlet.instance.getAppProperty(name);
    }
    
    static void idle()
    {
        
    }

    /**
     * The body is empty, so every logMessage call in this class has no effect whatever its level.
     */
    static void logMessage(int level, String aString)
    {
    }    
        
    static void setClip(Graphics display, int iX, int iY, int iWidth, int iHeight)
    {
        clipOrFill(0, display, iX, iY, iWidth, iHeight);
    }

    static void fillRect(Graphics display, int iX, int iY, int iWidth, int iHeight)
    {
        clipOrFill(1, display, iX, iY, iWidth, iHeight);
    }

    /**
     * Clamps the rectangle to the screen before use. A negative x or y shrinks the size by the
     * overhang and moves to 0, and an edge past the right or bottom is cut back. On a 128-wide
     * screen, x=-10 with width 50 becomes x=0 with width 40, and x=100 with width 50 becomes width
     * 28. A start at or past the edge yields zero size at the last pixel. Type 0 sets the clip,
     * type 1 fills, and other types draw nothing.
     */
    static void clipOrFill(int type, Graphics display, int iX, int iY, int iWidth, int iHeight)
    {
         if (iX < 0) {
            iWidth += iX;
            iX = 0;
        }

        if (iY < 0) {
            iHeight += iY;
            iY = 0;
        }

        if (iX >= HoalApp.screenWidth) {
            iX = HoalApp.screenWidth - 1;
            iWidth = 0;
        }

        if (iY >= HoalApp.screenHeight) {
            iY = HoalApp.screenHeight - 1;

            iHeight = 0;
        }

        if (iWidth + iX > HoalApp.screenWidth) {
            iWidth =  HoalApp.screenWidth - iX;
        }

        if (iHeight + iY > HoalApp.screenHeight) {
            iHeight =  HoalApp.screenHeight - iY;
        }

        switch (type) {
            // Clip
            case 0:
                display.setClip(iX, iY, iWidth, iHeight);
                break;

            // Fill Rect
            case 1:
                display.fillRect(iX, iY, iWidth, iHeight);
                break;
        }
    }   
    
    /**
     * Keeps the list in resourceList and loads each non-null entry by its position, so a null
     * entry is skipped but still holds its index.
     */
    static void loadResources(String resList[])
    {
        // preload all resources now
        resourceList = resList;
        for( int i = 0; i < resList.length; i++ ) {
            if ( resList[i] != null )
                loadResource( i );
        }
        // flush all preloaded sounds now
        flushSounds();
        
    }
    
    static void loadResource(int idInternal)
    {
                loadSound(idInternal, null, 0);
    }

    
    /**
     * Sets GameData.statusMessage to report success; snd and len are not read here.
     */
    static void loadSound(int idx, byte snd[], int len)
    {
        logMessage(1, "LoadSound("+idx+")");
        
        logMessage(1, "load ok");
        GameData.statusMessage = "sound loaded ok";
    }       
    
    /**
     * Music and sound effects share one switch, so this also sets soundEnabled.
     */
    static void setMusicState(boolean enabled)
    {
        HoalApp.musicEnabled = enabled;
        setSoundEnabled(enabled);
    }

    static void openUrl(String url)
    {
        try {
            HOALMidlet.instance.platformRequest(url);
        }
        catch (Exception e) {
            logMessage(2, "openUrl FAILED " + e);
        }
    }

    static void setSoundEnabled( boolean enabled )
    {
        flushSounds();
        HoalApp.soundEnabled = enabled;
    }


    static void playSoundEffect(int sndIdx )
    {
        HoalApp.playSound(sndIdx, 1, false);
    }
    
    
    /**
     * A request is accepted only once 1500 ms have passed since the last accepted one; calls at 0
     * and 1000 ms play only the first, and a call at 1600 ms plays. Only indices 1 and 2 play,
     * through Generic1AudioDriver with driver ids 1 and 0 respectively, and grp_idx is not read.
     */
    static void playSound(int sndIdx, int grp_idx, boolean interrupt)
    {

        // play at most one sound every 1.5 seconds
        if (  ( HoalApp.nextSoundTime == -1) ||  ( HoalApp.nextSoundTime  <=  System.currentTimeMillis() ) ) {
            HoalApp.nextSoundTime =  System.currentTimeMillis() + 1500;
    
            // The next 1500 ms window has already started here, so a request dropped because sound
            // is off or interrupt is true still blocks the next one.
            if ( HoalApp.soundEnabled == false ) return;

            logMessage(2,"playSound soundindex="+sndIdx);
            if (interrupt == true) return;
    
    
            if (sndIdx == 1) {
                Generic1AudioDriver.playSound(1,sound1Type,HOALMidlet.instance);
            } else if (sndIdx == 2) {
                Generic1AudioDriver.playSound(0,sound2Type,HOALMidlet.instance);
            }

        }

    }

    static void stopSound(int sndIdx) 
    {
        
    }
    
    static void flushSounds()
    {
    }

    static void setSoundState(int sndIdx, boolean state)
    {
    }

    /**
     * Asks stopSound to stop any pending sound, then resets pendingSound to -1. If stopSound
     * throws, the exception is swallowed and pendingSound keeps its old value.
     */
    static void cancelPendingSound()
    {
      try{
        if ( HoalApp.pendingSound != -1 )
          stopSound( HoalApp.pendingSound );
        HoalApp.pendingSound = -1;
      }
      catch (Exception e) {

      }

    }    
}
