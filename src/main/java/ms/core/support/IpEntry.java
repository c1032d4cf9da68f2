package ms.core.support;

/**
 * One IP table answer: the address and the area and provider found for it.
 */
public class IpEntry {
	private String ip;
	private String area;
	private String isp;

	public String getIp() { return ip; }
	public void setIp(String value) { this.ip = value; }

	public String getArea() { return area; }
	public void setArea(String value) { this.area = value; }

	public String getIsp() { return isp; }
	public void setIsp(String value) { this.isp = value; }
}
