/*
 * Shows a PDF in a tab using the ICEpdf viewer. The constructor builds the viewer panel around a
 * SwingController, with key bindings and link annotation handling. handleLoad asks for a file with
 * a PDF-only filter and adds the tab to the main window's second tabbed pane, and makeView opens
 * the document on the event dispatch thread.
 */
package evrirel.textessentials.tabs;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.icepdf.ri.common.ComponentKeyBinding;
import org.icepdf.ri.common.MyAnnotationCallback;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;

import evrirel.textessentials.MainGUI;

public class ViewPdfTab extends JPanel
{
	private final SwingController controller;

	public static ViewPdfTab create(final MainGUI _mainGUI)
    {
		return new ViewPdfTab(_mainGUI);
	}

	public ViewPdfTab(final MainGUI _mainGUI)
	{
		this.controller = new SwingController();
		SwingViewBuilder factory = new SwingViewBuilder(this.controller);
		JPanel viewerComponentPanel = factory.buildViewerPanel();

		// install keyboard bindings on the viewer panel
		ComponentKeyBinding.install(this.controller, viewerComponentPanel);

		// add interactive mouse link annotation support via callback
		this.controller.getDocumentViewController().setAnnotationCallback(
				new MyAnnotationCallback(this.controller.getDocumentViewController()));

		this.add(viewerComponentPanel);

	}

	/**
	 * Shared by all instances; as the only filter, it is also the one selected in the chooser.
	 */
	static FileNameExtensionFilter[] _exts = new FileNameExtensionFilter[]
	{
		new FileNameExtensionFilter("PDF Files (*.pdf)","pdf","PDF"),
	};

	public FileNameExtensionFilter[] getExtensions()
	{
		return _exts;
	}

	public void handleLoad(final MainGUI _mainGUI)
	{
		JFileChooser _j = new JFileChooser();
		_j.setCurrentDirectory(_mainGUI.getLastDirFromConfig());
		_j.setFileSelectionMode(JFileChooser.FILES_ONLY);
		for(FileNameExtensionFilter _f: getExtensions())
		{
			_j.addChoosableFileFilter(_f);
			_j.setFileFilter(_f);
		}
		int _opt = _j.showOpenDialog(this);
		if(_opt == JFileChooser.APPROVE_OPTION)
		{
			// open file
			this.makeView(_mainGUI, _j.getSelectedFile());
			// makeView only queues the open, so the tab is named and added before the document is
			// read.
			_mainGUI.setLastDirToConfig(_j.getSelectedFile().getParentFile());
			this.setName(_j.getSelectedFile().getName());
			_mainGUI._tabbedPane2.addTab(this.getName(), this);
			_mainGUI._tabbedPane2.repaint();
		}
	}

	public void makeView(MainGUI _mainGUI, File _file)
	{
		// Any exception from opening is dropped; on success, pack resizes the main window to fit
		// the viewer.
		SwingUtilities.invokeLater(()->
		{
			try
			{
				this.controller.openDocument(_file.getAbsolutePath());
				_mainGUI.pack();
			}
			catch (Exception e)
			{
			}
		});
	}
}
