/*
 * Renders an XHTML or HTML file in a scrolling panel and adds it as a tab of the main window,
 * following the same chooser flow as the plain text tab. The constructor installs a font resolver
 * and text smoothing on the panel's shared context before anything loads. makeView first tries the
 * panel's own loader, then a parse through Helper.xmlToDoc, and finally shows the error message as
 * a small preformatted document.
 */
package evrirel.textessentials.tabs;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xhtmlrenderer.css.value.FontSpecification;
import org.xhtmlrenderer.extend.FontResolver;
import org.xhtmlrenderer.layout.SharedContext;
import org.xhtmlrenderer.render.FSFont;
import org.xhtmlrenderer.simple.FSScrollPane;
import org.xhtmlrenderer.simple.XHTMLPanel;
import org.xhtmlrenderer.swing.AWTFSFont;

import evrirel.textessentials.MainGUI;
import evrirel.textessentials.util.Helper;

public class ViewXHtmlTab
		extends FSScrollPane
{

	private final XHTMLPanel tArea;

	public static ViewXHtmlTab create(MainGUI mainGUI)
	{
		return new ViewXHtmlTab(mainGUI, new XHTMLPanel());
	}

	public ViewXHtmlTab(MainGUI mainGUI, XHTMLPanel panel)
	{
		super(panel);
		this.tArea = panel;

		SharedContext context = panel.getSharedContext();
		// Every font request becomes an AWT font built by Helper; a weight of "700" is not the
		// string "bold", so it resolves as non-bold.
		context.setFontResolver(new FontResolver() {
			@Override
			public FSFont resolveFont(SharedContext sharedContext, FontSpecification fontSpecification)
			{
				return new AWTFSFont(Helper.createDefaultFont(fontSpecification.families,
						"bold".equalsIgnoreCase(fontSpecification.fontWeight.asString()),
						"italic".equalsIgnoreCase(fontSpecification.fontStyle.asString()),
						fontSpecification.size ));
			}

			// Nothing is cached here, so there is nothing to flush.
			@Override
			public void flushCache() {

			}
		});
		// A threshold of 0 applies text smoothing at every font size.
		context.getTextRenderer().setSmoothingThreshold(0);
	} 

	static FileNameExtensionFilter[] _exts = new FileNameExtensionFilter[]{
	        new FileNameExtensionFilter("HTML Files (*.html, *.xhtml)", "html", "xhtml"),
    };

	public void handleLoad(MainGUI mainGUI)
	{
		JFileChooser fileSelect = new JFileChooser();
		fileSelect.setCurrentDirectory(mainGUI.getLastDirFromConfig());

		File _file = (File) this.getClientProperty(File.class);
		if(_file!=null) { fileSelect.setCurrentDirectory(_file.getParentFile()); }

		fileSelect.setFileSelectionMode(JFileChooser.FILES_ONLY);
		
		// Unlike the text tab, this uses the static array directly rather than an overridable
		// getter.
		for (FileNameExtensionFilter _f : _exts)
		{
			fileSelect.addChoosableFileFilter(_f);
			fileSelect.setFileFilter(_f);
		}

		int rc = fileSelect.showOpenDialog(this);
		if (rc == JFileChooser.APPROVE_OPTION)
		{
			makeView(mainGUI, fileSelect.getSelectedFile());

			mainGUI.setLastDirToConfig(fileSelect.getSelectedFile().getParentFile());
			this.setName(fileSelect.getSelectedFile().getName());
			mainGUI._tabbedPane2.addTab(this.getName(), this);
			mainGUI._tabbedPane2.repaint();
		}
	}

	/**
	 * Runs on the caller's thread, with no hand-off to the event queue.
	 */
	void makeView(MainGUI mainGUI, File file)
	{
		try
		{
			tArea.setDocument(file);
		}
		catch (Exception _ex)
		{
			// fall back to parsing the file ourselves, then to showing the error text
			try
			{
				// The file's URL is passed as the document's base, so relative references resolve
				// against the file's folder.
				tArea.setDocument(Helper.xmlToDoc(file), file.toURL().toString());
			}
			catch (Exception _ex2)
			{
				// The message is escaped for XML so markup in it cannot break this wrapper; a
				// null message shows as "null".
				tArea.setDocument(Helper.xmlToDoc("<pre>" + StringEscapeUtils.escapeXml10(_ex2.getMessage()) + "</pre>"));
			}
		}
	}

}
