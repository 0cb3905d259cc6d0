/*
 * Sends the stored code and input stream through ClientProtocol.dataSendCommand on a SwingWorker
 * background thread, closing the stream whether or not the send succeeds. done() then runs on the
 * event thread and collects the outcome, so a failure from the send is logged rather than lost.
 * setClientProtocol must be called before execute, because protocol has no other source; the code
 * can come from the constructor or from setCode.
 */
package com.mividor.ipd.promix.ui;

import com.mividor.ipd.promix.comm.ClientProtocol;

import java.io.InputStream;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

public class DataSendCommandSwingWorker extends SwingWorker<Void, Void> {

	static Logger logger = Logger.getLogger(DataSendCommandSwingWorker.class);

	private ClientProtocol protocol;
	private InputStream in = null;
	private String code = null;

	public DataSendCommandSwingWorker() {
		super();
	}
	
	public DataSendCommandSwingWorker(InputStream in) {
		super();
		this.in = in;
	}

	public DataSendCommandSwingWorker(String code, InputStream in) {
		super();
		this.in = in;
		this.code = code;
	}
	
	public void setClientProtocol(ClientProtocol protocol) {
		this.protocol = protocol;
	}
	
	public void setCode(String code) {
		logger.info("Data Send Code: " + code);
		this.code = code;
	}
	
	@Override
	protected Void doInBackground() throws Exception {
		logger.info("inDoInbackground State: " + this.getState().toString());
	
		try {
			protocol.dataSendCommand(code, in);
		} finally {
			in.close();
		}
				
		return null;
	}
	
	@Override
	protected void done() {
		logger.info("inDoInbackground State: " + this.getState().toString());
		
		try {
			// get rethrows any exception from doInBackground wrapped in ExecutionException, which
			// is only logged here.
			this.get();
		} catch (InterruptedException ex) {
			logger.info(ex);
		} catch (ExecutionException ex) {
			logger.info(ex);
		}
		
		super.done();
	}
}
