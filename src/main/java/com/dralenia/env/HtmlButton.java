/*
 * Holds the settings of one clickable button and turns them into an HTML fragment. The type picks
 * the markup. TEXT and WORKSPACE give a span whose onclick calls the page script sendText() or
 * confirmWorkspace(). COMMAND gives a link that carries the input string as command. SELECTION and
 * every other type give a link that carries answer as selection or button. The value, command,
 * action and autoRender fields are only stored and returned; html() does not read them.
 */
package com.dralenia.env;

public class HtmlButton {
    //button ID
    private String id=null;
    //Text na tlacidle
    private String text = "OK";
    //case button
    private int answer = 0;
    //odesleme hodnotu
    private byte[] value =null;
    //request peig
    private PeigCommand command;
    //command sent by COMMAND buttons
    private String input=PeigCommand.MAIN.name();
    /**
     * Only kept and handed back by the accessors; html() never runs it.
     */
    Runnable action =null;
    //typ button
    private ButtonType type = ButtonType.NUMBER;
    
    /**
     * Default class list, which addCss extends.
     */
    private String css="peig-button";
    
    //Caka sa na callback
    private boolean autoRender = true;
    

    /******
     * 
     * @param text
     * @param answer
     * @param type
     * @param css 
     */
    public HtmlButton(String text,int answer, ButtonType type,String css){
        // Fields not passed in keep their defaults: id null, input "MAIN", value and command null.
        super();
        this.text = text;
        this.answer = answer;
        this.css = css;
        this.type = type;
        
    }
    
    /**
     * Leaves every default: text "OK", answer 0, type NUMBER, css "peig-button".
     */
    public HtmlButton() {
    }

    public int getAnswer() {
        return answer;
    }

    /******
     * 
     * @param answer 
     */
    public void setAnswer(int answer) {
        this.answer = answer;
    }
    
    public String getText() {
        return text;
    }

    /*****
     * 
     * @param text 
     */
    public void setText(String text) {
        this.text = text;
    }

    
    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }


    public byte[] getValue() {
      return value;
    }

    public void setValue(byte[] value) {
      this.value = value;
    }

    
    public Runnable getAction() {
        return action;
    }

    public void setAction(Runnable action) {
        this.action = action;
    }

    public ButtonType getType() {
        return type;
    }

    public void setType(ButtonType type) {
        this.type = type;
    }

    public String getCss() {
        return css;
    }

    public void setCss(String css) {
        this.css = css;
    }

    
    
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    

    public boolean isAutoRender() {
        return autoRender;
    }

    public void setAutoRender(boolean autoRender) {
        this.autoRender = autoRender;
    }

    public PeigCommand getCommand() {
      return command;
    }

    public void setCommand(PeigCommand command) {
      this.command = command;
    }

    @Override
    public String toString() {
        // Makes string concatenation of a button produce its markup.
        return html();
    }

    public String html(){
        StringBuilder sb = new StringBuilder();
        if (getType() == ButtonType.TEXT){
            sb.append("<span class='"+getCss()+" ' ");
            sb.append(" onclick=\""+"sendText();\"");
            // The id attribute is written only when an id was set; a null id leaves it out.
            if (getId()!=null)
                sb.append(" id='"+getId()+"'");
            sb.append(">");
            sb.append(getText());
            sb.append("</span>   ");
        }
        else if (getType() == ButtonType.WORKSPACE){
            sb.append("<span class='"+getCss()+" ' ");
            sb.append(" onclick=\""+"confirmWorkspace();\"");
            if (getId()!=null)
                sb.append(" id='"+getId()+"'");
            sb.append(">");
            sb.append(getText());
            sb.append("</span>   ");
        }
        else if (getType() == ButtonType.COMMAND){
            sb.append("<a class='"+getCss()+"' ");
            // The input defaults to the name of MAIN, so a COMMAND button without setInput links
            // to command=MAIN.
            sb.append(" href='http://peigdirective?command="+getInput()+"'");
            if (getId()!=null)
                sb.append(" id='"+getId()+"'");
            sb.append(">");
            sb.append(getText());
            sb.append("</a>");
        }
        else if (getType() == ButtonType.SELECTION){
            sb.append("<a class=' "+getCss()+" ' ");
            sb.append(" href='http://peigdirective?selection="+getAnswer()+"'");
            if (getId()!=null)
                sb.append(" id='"+getId()+"'");
            sb.append(">");
            sb.append(getText());
            sb.append("</a>   ");
        }
        else{
            sb.append("<a class=' "+getCss()+" ' ");
            sb.append(" href='http://peigdirective?button="+getAnswer()+"'");
            if (getId()!=null)
                sb.append(" id='"+getId()+"'");
            sb.append(">");
            sb.append(getText());
            sb.append("</a>   ");
        }
        return sb.toString();
    }

    /****
     * 
     * @param x 
     */
  public void addCss(String x) {
    // Appends with one space, so "peig-button" plus "active" gives "peig-button active".
    css = css+" "+x;
  }
    
}
