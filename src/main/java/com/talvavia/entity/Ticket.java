/*
 * Serializable bean for the ticket inside NewSupportJob. Client and Server are inner, non-static
 * classes: each instance holds a hidden reference to its Ticket and has no no-arg constructor.
 * Java serialization of a Client or Server therefore also writes the enclosing Ticket.
 */
package com.talvavia.entity;

import java.io.Serializable;

/**
 * A support ticket as entered in the support dialog, with client and server access data.
 */
public class Ticket implements Serializable {

	private static final long serialVersionUID = 1L;

	private String aboType;
	private String connection;
	private String description;
	private String ip;
	private String phone;
	private String version;
	/**
	 * client and server start null and stay null until set, so a ticket can be sent without either
	 * block.
	 */
	private Client client;
	private Server server;

	public Ticket() {
	}

	/**
	 * Login of the client the support may use; created as ticket.new Client(user, password).
	 */
	public class Client implements Serializable {

		private static final long serialVersionUID = 1L;

		private String user;
		private String password;

		/**
		 * Only constructor; neither value is checked, so both may be null.
		 */
		public Client(String user, String password) {
			this.user = user;
			this.password = password;
		}

		public String getUser() {
			return user;
		}

		public void setUser(String user) {
			this.user = user;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}
	}

	/**
	 * Service password of the server; created as ticket.new Server(password).
	 */
	public class Server implements Serializable {

		private static final long serialVersionUID = 1L;

		private String password;

		/**
		 * Only constructor, so a Server can be made only through an existing Ticket instance.
		 */
		public Server(String password) {
			this.password = password;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}
	}

	public String getAboType() {
		return aboType;
	}

	public void setAboType(String aboType) {
		this.aboType = aboType;
	}

	public String getConnection() {
		return connection;
	}

	public void setConnection(String connection) {
		this.connection = connection;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public Server getServer() {
		return server;
	}

	public void setServer(Server server) {
		this.server = server;
	}
}
