/*
 * Holds every per-feature model plus session values (cnonce, coordinates, photos path, new-message
 * count, new-user flag) in one process-wide instance. getInstance creates it on first use. The
 * private constructor builds each sub-model eagerly, except dataModel and photosPath, which stay
 * null until their setters run. Getters return the live objects, so a change made through one
 * caller is seen by all, and setters replace a whole sub-model. setLoginModel also passes the
 * logged-in profile name to the session manager.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;
import com.sellalin.nas.model.NasModel;
import com.sellalin.playboytvchat.gifts.GiftsModel;
import com.sellalin.playboytvchat.login.LoginModel;
import com.sellalin.playboytvchat.opentok.OpenTokSessionManager;
import com.sellalin.playboytvchat.user_managment.chat.MessagesModel;
import com.sellalin.playboytvchat.user_managment.flashchat.FlashChatsModel;
import com.sellalin.playboytvchat.user_managment.hotlist.HotlistModel;

import java.util.HashMap;

public class ApplicationModel extends DocumentObject {

	private static final long serialVersionUID = -2455555667558944084L;
	public static final String TAG = "ApplicationModel";
	/**
	 * Created by the first getInstance call; this class never resets or replaces it.
	 */
	private static ApplicationModel instance;

	private String photosPath;

	/**
	 * Not created in the constructor; getDataModel returns null until setDataModel is called.
	 */
	private DataModel dataModel;
	private LoginModel loginModel;
	private HotlistModel hotlistModel;
	private WalletModel walletModel;
	private LimitsModel limitsModel;
	private VoiceMessagesModel voiceMessagesModel;
	private MessagesModel messagesModel;
	private MyUserPhotosModel myUserPhotosModel;
	private BuzzModel buzzModel;
	/**
	 * The field shares its type's name, so inside this class the bare name refers to the field, as
	 * in setIAPTransactionsModel.
	 */
	private IAPTransactionsModel IAPTransactionsModel;
	private NasModel nasModel;
	private MemberModel memberModel;
	private GiftsModel giftsModel;
	private SettingsModel settingsModel;
	private MembershipProductsModel membershipProductsModel;
	private FlashChatsModel flashChatsModel;
	private VotingThisMonthModel votingThisMonthModel;
	private VotingTop100Model votingTop100Model;
	/**
	 * Keyed by the bdayDate string passed to addVotingResult; putting a second result under the
	 * same key replaces the first.
	 */
	private HashMap<String, VotingResultsModel> votingResultsMap;
	private VotesValueModel votesValueModel;
	private OperatorsModel operatorsModel;
	private CallsModel callsModel;
	private AlbumsSharingModel albumsSharingModel;
	private OpenTokHolderModel openTokHolderModel;
	
	/**
	 * Boxed, so setNewMessages can store null; getNewMessages and hasNewMessages both treat null
	 * as no messages.
	 */
	private Integer newMessages = 0; // number of new messages
	private String cnonce;
	/**
	 * Coordinates are kept as strings and start as null; hasUserCoordinates is true only once both
	 * are set.
	 */
	private String longitude = null;
	private String latitude = null;
	/**
	 * Defaults to false until setNewUser is called.
	 */
	private boolean isNewUser;
	
    public static ApplicationModel getInstance() {
        if (instance == null) {
            instance = new ApplicationModel();
        }

        return instance;
    }

	/**
	 * Private, so getInstance is the only way to obtain the model.
	 */
	private ApplicationModel() {
		super(TAG);
		loginModel = new LoginModel();
		hotlistModel = new HotlistModel();
		walletModel = new WalletModel();
		limitsModel = new LimitsModel();
		voiceMessagesModel = new VoiceMessagesModel();
		messagesModel = new MessagesModel();
		myUserPhotosModel = new MyUserPhotosModel();
		buzzModel = new BuzzModel();
		IAPTransactionsModel = new IAPTransactionsModel();
		nasModel = new NasModel();
		memberModel = new MemberModel();
		giftsModel = new GiftsModel();
		settingsModel = new SettingsModel();
		membershipProductsModel = new MembershipProductsModel();
		flashChatsModel = new FlashChatsModel();
		votingThisMonthModel = new VotingThisMonthModel();
		votingTop100Model = new VotingTop100Model();
		votingResultsMap = new HashMap<String, VotingResultsModel>();
		votesValueModel = new VotesValueModel();
		operatorsModel = new OperatorsModel();
		callsModel = new CallsModel();
		albumsSharingModel = new AlbumsSharingModel();
		openTokHolderModel = new OpenTokHolderModel();
	}

	/**
	 * Overwrites any earlier result stored for the same date key.
	 */
	public void addVotingResult(final String bdayDate, final VotingResultsModel model) {
		votingResultsMap.put(bdayDate, model);
	}

	public AlbumsSharingModel getAlbumsSharingModel() {
		return albumsSharingModel;
	}

    public BuzzModel getBuzzModel() {
        return buzzModel;
    }

	public CallsModel getCallsModel() {
		return callsModel;
	}

	public String getCnonce() {
		return cnonce;
	}

	public DataModel getDataModel() {
		return dataModel;
	}

	public FlashChatsModel getFlashChatsModel() {
		return flashChatsModel;
	}

	public GiftsModel getGiftsModel() {
		return giftsModel;
	}

	public HotlistModel getHotlistModel() {
		return hotlistModel;
	}

	public IAPTransactionsModel getIAPTransactionsModel() {
		return IAPTransactionsModel;
	}

	public String getLatitude() {
		return latitude;
	}	

	public LimitsModel getLimitsModel() {
		return limitsModel;
	}

	public LoginModel getLoginModel() {
		return loginModel;
	}

	public String getLongitude() {
		return longitude;
	}

	public MemberModel getMemberModel() {
		return memberModel;
	}
	
	public MembershipProductsModel getMembershipProductsModel() {
		return membershipProductsModel;
	}

	public MessagesModel getMessagesModel() {
		return messagesModel;
	}

	public MyUserPhotosModel getMyUserPhotosModel() {
		return myUserPhotosModel;
	}
	
	public NasModel getNasModel() {
		return nasModel;
	}

	public Integer getNewMessages() {
		// Returns 0 when the stored count is null.
		return newMessages == null ? 0 : newMessages;
	}

	public OpenTokHolderModel getOpenTokHolderModel() {
		return openTokHolderModel;
	}
	
	public OperatorsModel getOperatorsModel() {
		return operatorsModel;
	}

	public String getPhotosPath() {
		return photosPath;
	}	

	public VoiceMessagesModel getVoiceMessagesModel() {
		return voiceMessagesModel;
	}

	public VotesValueModel getVotesValueModel() {
		return votesValueModel;
	}

	public VotingResultsModel getVotingResult(final String bdayDate) {
		// Returns null when no result was stored for that date.
		return votingResultsMap.get(bdayDate);
	}

	public HashMap<String, VotingResultsModel> getVotingResultsMap() {
		// Returns the live map, so callers can change the stored results directly.
		return votingResultsMap;
	}

	public VotingThisMonthModel getVotingThisMonthModel() {
		return votingThisMonthModel;
	}

	public VotingTop100Model getVotingTop100Model() {
		return votingTop100Model;
	}

	public WalletModel getWalletModel() {
		return walletModel;
	}

	public boolean hasCnonce() {
		// An empty string counts as no cnonce.
		return cnonce != null && cnonce.length() > 0;
	}
	
	public boolean hasNewMessages() {
		return newMessages != null && newMessages > 0;
	}

	public boolean hasUserCoordinates() {
		return latitude != null && longitude != null;
	}

	public boolean hasVotingResult(final String bdayDate) {
		VotingResultsModel model = votingResultsMap.get(bdayDate);
		// A key mapped to a null value also counts as missing.
		return model != null;
	}

	public boolean hasVotingResults() {
		return votingResultsMap != null && votingResultsMap.size() > 0;
	}

	public boolean isNewUser() {
		return isNewUser;
	}

	public void setBuzzModel(BuzzModel buzzModel) {
		this.buzzModel = buzzModel;
	}

	public void setCallsModel(CallsModel callsModel) {
		this.callsModel = callsModel;
	}

	public void setCnonce(String cnonce) {
		this.cnonce = cnonce;
	}

	public void setDataModel(DataModel dataModel) {
		this.dataModel = dataModel;
	}

	public void setFlashChatsModel(FlashChatsModel flashChatsModel) {
		this.flashChatsModel = flashChatsModel;
	}

	public void setGiftsModel(GiftsModel giftsModel) {
		this.giftsModel = giftsModel;
	}

	public void setHotlistModel(HotlistModel hotlistModel) {
		this.hotlistModel = hotlistModel;
	}

	public void setIAPTransactionsModel(IAPTransactionsModel iAPTransactionsModel) {
		IAPTransactionsModel = iAPTransactionsModel;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLimitsModel(LimitsModel limitsModel) {
		this.limitsModel = limitsModel;
	}

	public void setLoginModel(LoginModel loginModel) {
		this.loginModel = loginModel;
		// The name is pushed only when both the login model and its user model are present;
		// passing null clears the field and leaves the session manager untouched.
		if ((loginModel != null) && (loginModel.getUserModel() != null)) {
			OpenTokSessionManager.getInstance().setUserName(loginModel.getUserModel().getProfileName());
		}
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setMemberModel(MemberModel memberModel) {
		this.memberModel = memberModel;
	}

	public void setMembershipProductsModel(
			MembershipProductsModel membershipProductsModel) {
		this.membershipProductsModel = membershipProductsModel;
	}

	public void setMessagesModel(MessagesModel messagesModel) {
		this.messagesModel = messagesModel;
	}

	public void setMyUserPhotosModel(MyUserPhotosModel myUserPhotosModel) {
		this.myUserPhotosModel = myUserPhotosModel;
	}
	
	public void setNasModel(NasModel nasModel) {
		this.nasModel = nasModel;
	}

	public void setNewMessages(Integer newMessages) {
		// Accepts null, which the getters then read as zero.
		this.newMessages = newMessages;
	}

	public void setNewUser(boolean isNewUser) {
		this.isNewUser = isNewUser;
	}

	public void setOpenTokHolderModel(OpenTokHolderModel openTokHolderModel) {
		this.openTokHolderModel = openTokHolderModel;
	}
	
	public void setOperatorsModel(OperatorsModel operatorsModel) {
		this.operatorsModel = operatorsModel;
	}

	public void setPhotosPath(String photosPath) {
		this.photosPath = photosPath;
	}

	public void setSettingsModel(SettingsModel settingsModel) {
		this.settingsModel = settingsModel;
	}

	public void setVoiceMessagesModel(VoiceMessagesModel voiceMessagesModel) {
		this.voiceMessagesModel = voiceMessagesModel;
	}

	public void setVotesValueModel(VotesValueModel votesValueModel) {
		this.votesValueModel = votesValueModel;
	}

	public void setVotingThisMonthModel(VotingThisMonthModel votingThisMonthModel) {
		this.votingThisMonthModel = votingThisMonthModel;
	}

	public void setVotingTop100Model(VotingTop100Model votingTop100Model) {
		this.votingTop100Model = votingTop100Model;
	}

	public void setWalletModel(WalletModel walletModel) {
		this.walletModel = walletModel;
	}
}
