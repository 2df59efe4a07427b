/*
 * Holds one grid item as seven strings (id, web value, price, image id, rating, discount and old
 * price), which are read and changed through getters and setters.
 */
package jaltaren.com.shopping.indian;

public class GridProperties
{
	private String Id,web,price,Imageid,rating,discount,old_price;
	public GridProperties()
	{
		
	}
	/**
	 * Fills six of the seven fields; old_price stays null until setOld_price is called.
	 */
	public GridProperties(String Id,String web,String price,String img,String rating,String discount)
	{
		this.Id=Id;
		this.web=web;
		this.price=price;
		this.Imageid=img;
		this.rating=rating;
		this.discount=discount;
	}
	public String getId()
	{
		return Id;
	}
	public String getWeb()
	{
		return web;
	}
	public String getPrice()
	{
		return price;
	}
	/**
	 * The image getter and setter use the Imageid field, which the constructor fills from its img
	 * argument.
	 */
	public String getImage()
	{
		return Imageid;
	}
	public void setImage(String Image)
	{
		this.Imageid=Image;
	}
	public void setPrice(String p)
	{
		this.price=p;
	}
	public void setId(String i)
	{
		this.Id=i;
	}
	public void setWeb(String w)
	{
		this.web=w;
	}
	public void setRating(String rate)
	{
		this.rating=rate;
	}
	public String getRating()
	{
		return rating;
	}
	public void setDiscount(String dis)
	{
		this.discount=dis;
	}
	public String getDiscount()
	{
		return discount;
	}
	public String getOld_price()
	{
		return old_price;
	}
	public void setOld_price(String oprice)
	{
		this.old_price=oprice;
	}
	

}
