/*
 * Runs connect and getInputStream on a separate thread using a wait/notify handshake on this
 * object. run marks itself started and waits. connect waits for that, hands over the connection
 * and waits. run then stores the stream or the exception and notifies.
 */
package lantenia.space.http;

import java.io.InputStream;
import java.net.HttpURLConnection;

class ConnectThread extends Thread{
		Exception exception;
		InputStream stream;
		boolean started=false;
		HttpURLConnection connection;
				
		public void setException(Exception ex){
			this.exception=ex; 
		}
		
		public void run(){
			try{
				synchronized(this){
					this.started=true;
					this.notify();
					this.wait();
					int attemptsLeft=2;
					boolean connected=false;
					// Up to two attempts
	                do{
						try{
							attemptsLeft--;
							this.connection.connect();
							stream = this.connection.getInputStream();
							connected=true;
						}
						// Retry once on a NullPointerException
						catch(NullPointerException ex){if(attemptsLeft<=0)throw ex;}
	                }while(connected==false && attemptsLeft>0);
	             
				}
			}
			catch(Exception ex){exception=ex;}
			synchronized(this){
				this.notify();
			}
			
		}
	
		public synchronized InputStream connect(HttpURLConnection connectionValue) throws Exception{
			// Verify that the thread is ready
			while(!started){
				wait();
			}
			this.connection=connectionValue;
			this.notify();
			this.wait();
			if(exception!=null){
				throw exception;
			}
			return this.stream;
		}
	}
