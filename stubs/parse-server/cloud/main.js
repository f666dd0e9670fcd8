// Stand-in for the game's cloud code: loadPlayerIds gives up to `size` Profile object ids,
// leaving out the caller's profiles when facebookId is given.
Parse.Cloud.define('loadPlayerIds', async req => {
  const query = new Parse.Query('Profile');
  if (req.params.facebookId) query.notEqualTo('facebookId', req.params.facebookId);
  query.limit(req.params.size);
  const profiles = await query.find({ useMasterKey: true });
  return profiles.map(p => p.id);
});
