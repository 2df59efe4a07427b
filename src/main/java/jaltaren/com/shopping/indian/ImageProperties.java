package jaltaren.com.shopping.indian;

/**
 * Holds a product id with an image URL and a redirect URL, all kept as plain strings.
 */
public class ImageProperties
{
	private String id;
	private String imgURl,redirectUrl;
	public ImageProperties()
	{
		
	}
	public void setId(String productId)
	{
		this.id=productId;
	}
	public String getId()
	{
		return id;
	}
	public String getImgURl()
	{
		return imgURl;
	}
	public void setImgURl(String url)
	{
		this.imgURl=url;
	}
	public void setRedirectUrl(String url)
	{
		this.redirectUrl=url;
	}
	public String getRedirectUrl()
	{
		return redirectUrl;
	}

}
