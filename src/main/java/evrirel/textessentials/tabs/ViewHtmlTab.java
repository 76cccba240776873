/*
 * Shows a chosen HTML file read-only in a scrollable editor pane that renders HTML with a few
 * added styles. handleLoad asks for a file and has makeView load it. It then stores the file's
 * folder in the configuration and adds this pane as a new tab named after the file. makeView reads
 * the file as text; if that fails it falls back to Helper's XML conversion, and then to showing
 * the error message.
 */
package evrirel.textessentials.tabs;

import java.io.File;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;

import evrirel.textessentials.MainGUI;
import evrirel.textessentials.util.Helper;

public class ViewHtmlTab extends JScrollPane
{
    private final JEditorPane tArea;
    public static ViewHtmlTab create(MainGUI mainGUI) { return new ViewHtmlTab(mainGUI, new JEditorPane()); }

    public ViewHtmlTab(MainGUI mainGUI, JEditorPane _edit)
    {
        super(_edit);
        this.tArea = _edit;

        HTMLEditorKit _kit = new HTMLEditorKit();
        _edit.setEditorKit(_kit);
        _edit.setDocument(_kit.createDefaultDocument());
        _edit.setEditable(false);
        // HTMLEditorKit shares this style sheet among all its instances, so each new tab adds
        // these rules again and they reach every HTML view.
        StyleSheet styleSheet = _kit.getStyleSheet();
        styleSheet.addRule("body {color:#000; font-family:times; margin: 4px; }");
        styleSheet.addRule("h1 {color: blue;}");
        styleSheet.addRule("h2 {color: #ff0000;}");
        styleSheet.addRule("pre {font : 10px monaco; color : black; background-color : #fafafa; }");
    }

    static FileNameExtensionFilter[] _exts = new FileNameExtensionFilter[] {
            new FileNameExtensionFilter("HTML Files (*.html, *.xhtml)","html","xhtml"),
    };

    @SneakyThrows
    public void handleLoad(MainGUI mainGUI)
    {
        JFileChooser _j = new JFileChooser();
        _j.setCurrentDirectory(mainGUI.getLastDirFromConfig());
        // A File stored as a client property on this pane overrides the configured folder as the
        // start folder.
        final File _file = (File) getClientProperty(File.class);
        if (_file != null) {
            _j.setCurrentDirectory(_file.getParentFile());
        }

        _j.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Each filter is added and then selected in turn, so the last one in _exts ends up
        // selected.
        for (FileNameExtensionFilter _f : _exts) {
            _j.addChoosableFileFilter(_f);
            _j.setFileFilter(_f);
        }
        int _opt = _j.showOpenDialog(this);
        if (_opt == JFileChooser.APPROVE_OPTION) {
            makeView(mainGUI, _j.getSelectedFile());
            mainGUI.setLastDirToConfig(_j.getSelectedFile().getParentFile());
            this.setName(_j.getSelectedFile().getName());
            mainGUI._tabbedPane2.addTab(this.getName(), this);
            mainGUI._tabbedPane2.repaint();
        }
    }

    @SneakyThrows
    void makeView(MainGUI mainGUI, File _file)
    {
        // The whole file is read through its URL with the platform default charset, and the pane
        // parses the text as HTML.
        try {
            tArea.setText(IOUtils.toString(_file.toURI().toURL()));
        }
        catch(Exception _xe)
        {
            try {
                tArea.setText(Helper.xmlToDoc(_file).toString());
            }
            catch(Exception _xe2) {
                // The message is escaped for XML so it shows as text, not markup.
                tArea.setText(Helper.xmlToDoc("<pre>" + StringEscapeUtils.escapeXml10(_xe2.getMessage()) + "</pre>").toString());
            }
        }
    }

}
