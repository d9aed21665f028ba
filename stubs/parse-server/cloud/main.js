// Stand-in for the app's hosted Parse Cloud Code: the cloud functions the app calls, and the server-side effects its
// own reads need (feed Activity on publish, Notifications for likes and comments, a Connection when a follow Request
// is accepted, per-user visibility of Activity, Notification and Request). Everything is computed from stored data.
const PAGE = 10;
const master = { useMasterKey: true };
const asUser = req => ({ sessionToken: req.user.getSessionToken() });
const loggedIn = { requireUser: true };

async function ownJourney(req) {
  const journey = await new Parse.Query('Journeys').get(req.params.journeyid, master);
  if (!journey.get('createdBy') || journey.get('createdBy').id !== req.user.id) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Only the creator can change this journey');
  }
  return journey;
}

async function followedIds(user) {
  const connections = await new Parse.Query('Connection').equalTo('from', user).limit(10000).find(master);
  return connections.map(c => c.get('to').id);
}

// One Notification per journey and verb for its creator: the (up to three) latest actors and the count of all.
async function notify(journey, verb, actor, added, count, currentActors) {
  let n = await new Parse.Query('Notification').equalTo('affectedObjectId', journey.id).equalTo('verb', verb).first(master);
  if (!count) return n && n.destroy(master);
  if (!n) {
    const owner = journey.get('createdBy');
    n = new Parse.Object('Notification', { verb, affectedObjectId: journey.id, affectedObjectType: 'journey', affectees: [owner], actors: [] });
    n.setACL(new Parse.ACL(owner));
  }
  let actors = n.get('actors').filter(a => a.id !== actor.id);
  if (added) {
    actors = [actor, ...actors].slice(0, 3);
    n.set({ state: 'unread', lastUpdatedAt: new Date() });
  } else if (actors.length < Math.min(3, count)) {
    actors = await currentActors();
  }
  n.set({ actors, count, meta: { affectedObjectTitle: journey.get('name') || '' } });
  await n.save(null, master);
}

Parse.Cloud.define('publishJourney', async req => {
  const journey = await ownJourney(req);
  journey.set('state', 'completed');
  await journey.save(null, master);
  const published = await new Parse.Query('Activity').equalTo('journey', journey).equalTo('verb', 'published_journey').first(master);
  if (!published) {
    await new Parse.Object('Activity', { verb: 'published_journey', creator: req.user, journey }).save(null, master);
  }
  return { state: 'completed' };
}, loggedIn);

Parse.Cloud.define('incrementJourneyView', async req => {
  const journey = await new Parse.Query('Journeys').get(req.params.journeyId, asUser(req));
  journey.increment('viewCounter');
  await journey.save(null, master);
  return { viewCounter: journey.get('viewCounter') };
}, loggedIn);

Parse.Cloud.define('likeJourney', async req => {
  const journey = await new Parse.Query('Journeys').get(req.params.journeyid, asUser(req));
  const likes = journey.relation('like');
  const liked = await likes.query().equalTo('objectId', req.user.id).first(master);
  liked ? likes.remove(req.user) : likes.add(req.user);
  await journey.save(null, master);
  journey.set('likesCounter', await likes.query().count(master));
  await journey.save(null, master);
  const owner = journey.get('createdBy');
  if (owner && owner.id !== req.user.id) {
    const others = () => journey.relation('like').query().notEqualTo('objectId', owner.id);
    await notify(journey, 'liked', req.user, !liked, await others().count(master), () => others().limit(3).find(master));
  }
  return { message: liked ? 'unliked' : 'liked', likesCounter: journey.get('likesCounter') };
}, loggedIn);

Parse.Cloud.define('setJourneyPrivacy', async req => {
  if (!['Public', 'Private'].includes(req.params.privacyMode)) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'privacyMode is Public or Private');
  }
  const journey = await ownJourney(req);
  journey.set('privacyMode', req.params.privacyMode);
  await journey.save(null, master);
  return { privacyMode: journey.get('privacyMode') };
}, loggedIn);

Parse.Cloud.define('deleteJourney', async req => {
  const journey = await ownJourney(req);
  for (const [className, key, value] of [['Media', 'belongsTo', journey], ['CommentJourney', 'journey', journey],
    ['Activity', 'journey', journey], ['Notification', 'affectedObjectId', journey.id]]) {
    await Parse.Object.destroyAll(await new Parse.Query(className).equalTo(key, value).limit(10000).find(master), master);
  }
  await journey.destroy(master);
  return { deleted: journey.id };
}, loggedIn);

// Discover: public published journeys (newest first) and travellers the caller does not follow yet.
const file = f => (f ? { url: f.url() } : undefined);
const userJSON = u => ({ objectId: u.id, username: u.get('username'), name: u.get('name'), gender: u.get('gender'),
  coverPic: file(u.get('coverPic')), profilePic: file(u.get('profilePic')), createdAt: u.createdAt.toISOString() });
const journeyJSON = j => ({ objectId: j.id, name: j.get('name') || '', videoPath: j.get('videoPath'), dashPath: j.get('dashPath'),
  likesCounter: j.get('likesCounter') || 0, viewCounter: j.get('viewCounter') || 0, createdAt: j.createdAt.toISOString(),
  animationScreenshot: file(j.get('animationScreenshot')), createdBy: (({ objectId, username, name, profilePic }) =>
    ({ objectId, username, name, profilePic }))(userJSON(j.get('createdBy'))) });

async function featured(req, before, skip) {
  const q = new Parse.Query('Journeys').equalTo('privacyMode', 'Public').containedIn('state', ['completed', 'synced'])
    .matchesQuery('createdBy', new Parse.Query(Parse.User).exists('name')).include('createdBy').descending('createdAt').limit(PAGE);
  before ? q.lessThan('createdAt', before) : q.skip(skip || 0);
  return (await q.find(asUser(req))).map(journeyJSON);
}

async function suggestions(req, before, skip) {
  const q = new Parse.Query(Parse.User).exists('name').notContainedIn('objectId', [req.user.id, ...await followedIds(req.user)])
    .descending('createdAt').limit(PAGE);
  before ? q.lessThan('createdAt', before) : q.skip(skip || 0);
  return (await q.find(asUser(req))).map(userJSON);
}

Parse.Cloud.define('getDiscoverItems', async req => JSON.stringify({
  featuredJourneys: await featured(req, req.params.lastCreatedAtFeatured),
  suggestions: await suggestions(req, req.params.lastCreatedAtUser),
}), loggedIn);

Parse.Cloud.define('getDiscoverUsers', async req => JSON.stringify({ suggestions: await suggestions(req, null, req.params.skip) }), loggedIn);

Parse.Cloud.define('getDiscoverJourneys', async req =>
  JSON.stringify({ featuredJourneys: await featured(req, req.params.lastCreatedAtFeatured, req.params.skip) }), loggedIn);

// A licence/promo check: premium is never granted here.
Parse.Cloud.define('availPromo', () => {
  throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Promotions cannot be redeemed');
});

Parse.Cloud.define('sendReferralNotification', async req => {
  const referrer = await new Parse.Query(Parse.User).equalTo('username', String(req.params.toUsername)).first(master);
  if (!referrer) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'No such user');
  // No push service is configured here, so the notice goes to the server log only.
  console.log(`referral: ${req.params.fromFullname} (${req.user.get('username')}) joined through ${referrer.get('username')}`);
  return { toUserId: referrer.id };
}, loggedIn);

Parse.Cloud.beforeSave(Parse.User, req => {
  if (!req.master && req.object.dirtyKeys().includes('isPremium')) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'isPremium is set by the server only');
  }
});

// Counters belong to the server (the app re-sends likesCounter 0 and viewCounter 1 when it updates a journey).
Parse.Cloud.beforeSave('Journeys', req => {
  if (req.master || !req.original) return;
  for (const key of ['likesCounter', 'viewCounter']) {
    if (req.object.dirty(key)) req.original.has(key) ? req.object.set(key, req.original.get(key)) : req.object.unset(key);
  }
});

// The feed: a user sees the activity of the users they follow and their own.
Parse.Cloud.beforeFind('Activity', async req => {
  if (req.master) return;
  const ids = req.user ? [req.user.id, ...await followedIds(req.user)] : [];
  const json = req.query.toJSON();
  json.where = { $and: [json.where, { creator: { $in: ids.map(objectId => ({ __type: 'Pointer', className: '_User', objectId })) } }] };
  return Parse.Query.fromJSON('Activity', json);
});

Parse.Cloud.afterSave('CommentJourney', async req => {
  if (req.original || !req.user || !req.object.get('journey')) return;
  const journey = await new Parse.Query('Journeys').get(req.object.get('journey').id, master);
  const owner = journey.get('createdBy');
  if (!owner || owner.id === req.user.id) return;
  const commenters = await new Parse.Query('CommentJourney').equalTo('journey', journey).notEqualTo('user', owner).distinct('user', master);
  await notify(journey, 'commented', req.user, true, commenters.length);
});

// Follow requests: from the caller, pending, seen and answered only by the two users; the addressee answers.
Parse.Cloud.beforeSave('Request', req => {
  if (req.master) return;
  const request = req.object, from = request.get('from'), to = request.get('to');
  if (!req.user) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Log in first');
  if (!req.original) {
    if (!from || from.id !== req.user.id || !to || request.get('state') !== 'pending') {
      throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'A new follow request is pending and from the caller');
    }
    const acl = new Parse.ACL();
    for (const user of [from, to]) {
      acl.setReadAccess(user.id, true);
      acl.setWriteAccess(user.id, true);
    }
    request.setACL(acl);
  } else if (request.dirty('state') && to.id !== req.user.id) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Only the addressee answers a follow request');
  }
});

// An answered request goes away; an accepted one becomes a Connection (from follows to).
Parse.Cloud.afterSave('Request', async req => {
  const request = req.object, from = request.get('from'), to = request.get('to');
  if (!['accepted', 'rejected'].includes(request.get('state'))) return;
  if (request.get('state') === 'accepted' && !await new Parse.Query('Connection').equalTo('from', from).equalTo('to', to).first(master)) {
    const acl = new Parse.ACL();
    acl.setPublicReadAccess(true);
    acl.setWriteAccess(from.id, true);
    acl.setWriteAccess(to.id, true);
    await new Parse.Object('Connection', { from, to, ACL: acl }).save(null, master);
  }
  await request.destroy(master);
});
