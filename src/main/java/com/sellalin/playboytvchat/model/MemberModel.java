/*
 * Collects a page of chat members: separate lists of users and operators, map bubbles, and the
 * total and returned counts reported for each group. addUser and addOperator skip entries whose id
 * is already listed, while addBubble and mergeUsers append without checking. Photo URL lists are
 * built from the user list at call time. reset empties everything by swapping in new lists, so
 * lists handed out earlier keep their old contents.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.playboytvchat.maps.BubbleModel;

import java.util.ArrayList;
import java.util.List;

public class MemberModel extends DataModel {
	
	// Constants
	public static final String TAG = "MemberModel";
	
	// Serialization id
	private static final long serialVersionUID = 1708686686278767876L;
	
	/**
	 * Boxed counts stay null until set, which lets callers tell unknown from zero;
	 * getAllUsersNumValue maps null to 0.
	 */
	private Integer mAllUsers = null;
	private Integer mReturnedUsers = null;
	private Integer mAllOperators = null;
	private Integer mReturnedOperators = null;
	
	private List<UserModel> users = new ArrayList<UserModel>();
	private List<UserModel> operators = new ArrayList<UserModel>();
	private List<BubbleModel> bubbles = new ArrayList<BubbleModel>();
	
	
	// Constructors
	public MemberModel()
	{
		super(TAG);
	}
	
	
	// Getters
	public Integer getAllUsers()
	{
		return mAllUsers;
	}
	
	public int getAllUsersNumValue()
	{
		int value = 0;
		
		if(mAllUsers != null)
		{
			value = mAllUsers;
		}
		
		return value;
	}
	
	public Integer getReturnedUsers()
	{
		return mReturnedUsers;
	}
	
	public Integer getAllOperators()
	{
		return mAllOperators;
	}
	
	public Integer getReturnedOperators()
	{
		return mReturnedOperators;
	}
	
	public List<UserModel> getUsers()
	{
		return users;
	}
	
	public List<UserModel> getUsers(int parentContainer)
	{
		// Builds a new list of the users whose parent feed equals the given value, in list order;
		// the shared list is left unchanged.
		List<UserModel> models = new ArrayList<UserModel>();
		
		for (UserModel model : users)
		{
			if (model.getParentFeed() == parentContainer)
			{
				models.add(model);
			}
		}
		
		return models;
	}
	
	public List<UserModel> getOperators()
	{
		return operators;
	}		
	
	public List<BubbleModel> getBubbles()
	{
		return bubbles;
	}
	
	public List<String> getSmallPhotoUrls()
	{
		List<UserModel> users = getUsers();
		
		List<String> paths = new ArrayList<String>(users.size());
				
		for (UserModel model : users)
		{
			// A missing or empty small photo adds null instead of being skipped, so the result
			// stays index-aligned with getUsers; for photo a.jpg the entry is getPhotosPath() +
			// "/a.jpg".
			if ((model.getPhotos().getSmall() != null) && (model.getPhotos().getSmall().length() > 0))
			{
				paths.add(getPhotosPath() + "/" + model.getPhotos().getSmall());
			}
			else
			{
				paths.add(null);
			}
		}
				
		return paths;
	}
	
	public List<String> getMediumPhotoUrls()
	{
		List<UserModel> users = getUsers();
		
		List<String> paths = new ArrayList<String>(users.size());
				
		for (UserModel model : users)
		{
			// Same index-aligned rule as getSmallPhotoUrls, using the medium photo.
			if ((model.getPhotos().getMedium() != null) && (model.getPhotos().getMedium().length() > 0))
			{
				paths.add(getPhotosPath() + "/" + model.getPhotos().getMedium());
			}
			else
			{
				paths.add(null);
			}
		}
				
		return paths;
	}
	
	public UserModel getUser(Long id)
	{
		UserModel result = null;
		
		for (UserModel model : users)
		{
			// id is unboxed here, so a null id throws NullPointerException; the first match wins,
			// and null means there was no match.
			if (model.getId() == id.longValue())
			{
				result = model;
				break;
			}
		}
		
		return result;
	}
	
	public boolean hasUsers()
	{
		boolean result = false;
		
		if ((users != null) && (users.size() > 0))
		{
			result = true;
		}
		
		return result;
	}
	
	public boolean hasOperators()
	{
		boolean result = false;
		
		if ((operators != null) && (operators.size() > 0))
		{
			result = true;
		}
		
		return result;
	}
	
	public boolean hasBubbles()
	{
		boolean result = false;
		
		if ((bubbles != null) && (bubbles.size() > 0))
		{
			result = true;
		}
		
		return result;
	}
	
	
	// Setters
	public void setAllUsers(Integer allUsers)
	{
		mAllUsers = allUsers;
	}
	
	public void setReturnedUsers(Integer returnedUsers)
	{
		mReturnedUsers = returnedUsers;
	}
	
	public void setAllOperators(Integer allOperators)
	{
		mAllOperators = allOperators;
	}
	
	public void setReturnedOperators(Integer returnedOperators)
	{
		mReturnedOperators = returnedOperators;
	}
	
	public void addUser(UserModel user)
	{
		boolean userExists = false;
		
		for (UserModel model : users)
		{
			// Linear scan by id; a duplicate is ignored rather than replaced, so the first copy's
			// fields stay.
			if(model.getId() ==  user.getId())
			{
				userExists = true;
				break;
			}
		}
		
		if (!userExists)
		{
			users.add(user);
		}
	}
	
	public void addOperator(UserModel operator)
	{
		boolean userExists = false;
		
		for (UserModel model : operators)
		{
			if (model.getId() == operator.getId())
			{
				userExists = true;
				break;
			}
		}
		
		if (!userExists)
		{
			operators.add(operator);
		}
	}
	
	public void addBubble(BubbleModel bubble)
	{
		bubbles.add(bubble);
	}
	
	public void mergeUsers(List<UserModel> users1, List<UserModel> users2)
	{
		// Interleaves the two lists onto the end of users, taking one from each while both last:
		// [a, b, c] and [x] append a, x, b, c. No duplicate check is made.
		List<UserModel> usersLargerList = users1.size() >= users2.size() ? users1 : users2;
		
		for (int i = 0; i < usersLargerList.size(); i++)
		{
			if (users1.size() > i)
			{
				users.add(users1.get(i));
			}
			
			if (users2.size() > i)
			{
				users.add(users2.get(i));
			}
		}
	}
	
	
	// Reset
	@Override
	public void reset()
	{		
		mAllUsers = null;
		mReturnedUsers = null;
		mAllOperators = null;
		mReturnedOperators = null;
		
		setDirty(false);
		
		users = new ArrayList<UserModel>();
		operators = new ArrayList<UserModel>();
		bubbles = new ArrayList<BubbleModel>();
	}
	
}
