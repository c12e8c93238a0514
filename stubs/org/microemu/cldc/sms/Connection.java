// Stand-in for the SMS gateway that bills purchases, which is not to be had: it replaces the
// emulator's own "sms:" connection (whose open returns null). Every message is refused with an
// IOException, so purchases end unpaid; only tests may set paid.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection
{
	/** Set by tests alone: the gateway then accepts messages. */
	public static boolean paid = false;

	public javax.microedition.io.Connection open(final String name) throws IOException
	{
		return this;
	}

	public Message newMessage(final String type)
	{
		return this.newMessage(type, null);
	}

	public Message newMessage(final String type, final String address)
	{
		return new TextMessage()
		{
			private String text = null;
			private String to = address;

			public String getPayloadText()
			{
				return this.text;
			}

			public void setPayloadText(final String text)
			{
				this.text = text;
			}

			public String getAddress()
			{
				return this.to;
			}

			public Date getTimestamp()
			{
				return null;
			}

			public void setAddress(final String address)
			{
				this.to = address;
			}
		};
	}

	public int numberOfSegments(final Message message)
	{
		return 1;
	}

	public Message receive() throws IOException
	{
		throw new IOException("no messages");
	}

	public void send(final Message message) throws IOException
	{
		if(!paid)
		{
			throw new IOException("refused");
		}
	}

	public void setMessageListener(final MessageListener listener) throws IOException
	{
	}

	public void close() throws IOException
	{
	}
}
